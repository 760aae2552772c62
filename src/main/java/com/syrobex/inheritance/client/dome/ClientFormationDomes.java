/*
 * Keeps dome states keyed by centre block and draws each one after the level renders, as a
 * translucent sphere plus three line rings. update replaces the entry for a centre and stamps the
 * current time. The render listener first drops entries not refreshed within TTL_MS. It then works
 * out each dome's colour, a pulsing alpha and a brief flash after a strong update, skips domes far
 * from the camera, and passes camera-relative coordinates to drawSolidSphere and drawRing. init
 * must run to hook the listener. A ConcurrentHashMap holds the domes, so update can overlap the
 * render loop's iteration and removal without a ConcurrentModificationException.
 */
package com.syrobex.inheritance.client.dome;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.syrobex.inheritance.config.InheritanceConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Client-side formation dome renderer.
 * 客户端渲染阵法穹顶。
 *
 * <p>Renders full spherical domes centered at formation centers, with segment counts scaled by radius.
 * 以随半径变化的分段渲染中心为圆心的完整穹顶。</p>
 */
public final class ClientFormationDomes {
  private ClientFormationDomes() {}

  /** Dome cache keyed by center position. 以中心位置为键的穹顶缓存。 */
  private static final Map<BlockPos, Dome> DOMES = new ConcurrentHashMap<>();

  /** Data holder for a dome. 穹顶数据容器。 */
  private record Dome(BlockPos center, int radius, float intensity, int colorRgb, boolean rainbow, byte flashType, long lastUpdateMs) {}

  /** Time-to-live for domes without refresh in ms. 无刷新时的存活时间（毫秒）。 */
  private static final long TTL_MS = 6000L;

  /** Texture sampled for the sphere surface. 球体表面所用贴图。 */
  private static final net.minecraft.resources.ResourceLocation WHITE_TEX =
      net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/beacon_beam.png");

  /**
   * Register event hooks for rendering. 注册渲染事件监听。
   */
  public static void init() {
    NeoForge.EVENT_BUS.addListener(ClientFormationDomes::onRenderLevelStage);
  }

  /**
   * Update or create a dome for a center. 创建或更新某中心的穹顶。
   *
   * @param center center position 中心
   * @param radius radius in blocks 半径（方块）
   * @param intensity injection intensity multiplier 注入强度系数
   * @param colorRgb base color RGB (0xRRGGBB). 0 for default 基础颜色
   * @param rainbow whether to use dynamic rainbow hue 是否彩虹（随时间色相变化）
   */
  public static void update(BlockPos center, int radius, float intensity, int colorRgb, boolean rainbow, byte flashType) {
    // The key and the stored centre are immutable copies, so later changes to a mutable position
    // cannot move the entry. Intensity is floored at 0.1. Each call restarts both the TTL and the
    // flash window.
    DOMES.put(center.immutable(), new Dome(center.immutable(), radius, Math.max(0.1f, intensity), colorRgb, rainbow, flashType, System.currentTimeMillis()));
  }

  /**
   * Render all active domes as soft translucent spheres with subtle outlines.
   * 渲染所有有效穹顶：以软边透明球体为主，配以细线轮廓。
   */
  private static void onRenderLevelStage(RenderLevelStageEvent e) {
    // Drawn once per frame, after the whole level.
    if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

    // If the config cannot be read, the exception is swallowed and the domes still render.
    try {
      if (!InheritanceConfig.CLIENT.formationDomesEnabled.get()) return;
    } catch (Throwable ignored) {
    }

    Minecraft mc = Minecraft.getInstance();
    if (mc == null || mc.player == null) return;

    Camera cam = e.getCamera();
    double camX = cam.getPosition().x();
    double camY = cam.getPosition().y();
    double camZ = cam.getPosition().z();

    long now = System.currentTimeMillis();
    // Expiry happens only here, so a dome updated at time t disappears on the first frame after t
    // + 6000 ms; if no frame renders, stale entries stay in the map.
    DOMES.entrySet().removeIf(en -> now - en.getValue().lastUpdateMs() > TTL_MS);

    MultiBufferSource.BufferSource bufSrc = mc.renderBuffers().bufferSource();

    for (Dome d : DOMES.values()) {
      // Radii below 2 are drawn as 2.
      int r = Math.max(2, d.radius());

      int colorRgb = d.colorRgb();
      float red;
      float green;
      float blue;
      if (d.rainbow()) {
        // The hue runs through a full cycle every 10 s; 2500 ms into the cycle gives hue 0.25.
        double t = (now % 10000L) / 10000.0;
        int rgb = java.awt.Color.HSBtoRGB((float) t, 0.85f, 1.0f);
        red = ((rgb >> 16) & 0xFF) / 255f;
        green = ((rgb >> 8) & 0xFF) / 255f;
        blue = (rgb & 0xFF) / 255f;
      } else if (colorRgb != 0) {
        red = ((colorRgb >> 16) & 0xFF) / 255f;
        green = ((colorRgb >> 8) & 0xFF) / 255f;
        blue = (colorRgb & 0xFF) / 255f;
      } else {
        // A colour of 0 selects this fixed default, so pure black cannot be requested.
        red = 0.93333334f;
        green = 0.7882353f;
        blue = 0.0f;
      }

      // pulse swings between 0 and 1 with a 2.5 s period.
      double tPulse = (now % 2500L) / 2500.0;
      float pulse = (float) (0.5 + 0.5 * Math.sin(2 * Math.PI * tPulse));
      // Intensity 1 gives 0.24 plus up to 0.14 of pulse, so 0.24 to 0.38; intensity 2 gives 0.36
      // to 0.50. The result is then clamped to 0.24 to 0.75.
      float baseAlpha = 0.24f + (d.intensity() - 1.0f) * 0.12f;
      baseAlpha = Math.min(0.75f, Math.max(0.24f, baseAlpha + pulse * 0.14f));
      float flashExtra = 0f;
      // The flash applies only above intensity 1.7 and within 170 ms of the last update; k falls
      // linearly from 1 to 0, e.g. age 85 ms gives k 0.5 and 0.175 extra alpha.
      if (d.intensity() > 1.7f) {
        long age = now - d.lastUpdateMs();
        if (age < 170L) {
          float k = 1.0f - (age / 170.0f);
          flashExtra = 0.35f * k;
          // Type 1 brightens every channel by 0.6k, types 2 to 4 replace the colour with fixed
          // tints that shift with k, and any other value brightens every channel by 0.4k.
          switch (d.flashType()) {
            case 1 -> {
              red = Math.min(1f, red + 0.6f * k);
              green = Math.min(1f, green + 0.6f * k);
              blue = Math.min(1f, blue + 0.6f * k);
            }
            case 2 -> {
              red = Math.min(1f, 0.9f + 0.1f * k);
              green = 0.15f + 0.1f * k;
              blue = 0.15f + 0.1f * k;
            }
            case 3 -> {
              red = Math.min(1f, 0.95f);
              green = 0.55f + 0.3f * k;
              blue = 0.05f + 0.1f * k;
            }
            case 4 -> {
              red = 0.2f + 0.1f * k;
              green = 0.9f;
              blue = Math.min(1f, 0.85f + 0.15f * k);
            }
            default -> {
              red = Math.min(1f, red + 0.4f * k);
              green = Math.min(1f, green + 0.4f * k);
              blue = Math.min(1f, blue + 0.4f * k);
            }
          }
        }
      }
      // A flash can push alpha above the 0.75 pulse cap, up to 0.85.
      baseAlpha = Math.min(0.85f, baseAlpha + flashExtra);

      // The offset from the block centre to the camera serves both the culling test and the
      // camera-relative sphere centre.
      double dx = d.center().getX() + 0.5 - camX;
      double dy = d.center().getY() + 0.5 - camY;
      double dz = d.center().getZ() + 0.5 - camZ;
      // Culled when the camera is more than r + 64 blocks from the centre, e.g. 74 blocks for
      // radius 10.
      if (dx * dx + dy * dy + dz * dz > (r + 64.0) * (r + 64.0)) continue;

      // Stacks are r/8 clamped to 12..56, and slices are twice that, clamped to 24..112; radius
      // 200 gives 25 and 50, and any radius under 96 gets 12 and 24.
      int stacks = Math.max(12, Math.min(56, r / 8));
      int slices = Math.max(24, Math.min(112, stacks * 2));

      // Vertices are passed camera-relative because the pose stack is not translated here.
      // Asking for one buffer ends the other's open batch, so each is fetched right before use.
      VertexConsumer triBuf = bufSrc.getBuffer(RenderType.entityTranslucent(WHITE_TEX));
      drawSolidSphere(e.getPoseStack(), triBuf, dx, dy, dz, r, red, green, blue, baseAlpha, stacks, slices);

      // The vertical rings, around X and Z, use 85% of the horizontal ring's alpha.
      float ringAlpha = Math.min(0.65f, baseAlpha + 0.15f);
      VertexConsumer lineBuf = bufSrc.getBuffer(RenderType.lines());
      drawRing(e.getPoseStack(), lineBuf, dx, dy, dz, r, red, green, blue, ringAlpha, 64, Axis.Y);
      drawRing(e.getPoseStack(), lineBuf, dx, dy, dz, r, red, green, blue, ringAlpha * 0.85f, 64, Axis.X);
      drawRing(e.getPoseStack(), lineBuf, dx, dy, dz, r, red, green, blue, ringAlpha * 0.85f, 64, Axis.Z);
    }

    // Whatever batch is still open is flushed here so the domes are drawn within this stage.
    // Errors from the flush are ignored.
    try {
      bufSrc.endBatch(RenderType.entityTranslucent(WHITE_TEX));
    } catch (Throwable ignored) {}
    try {
      bufSrc.endBatch(RenderType.lines());
    } catch (Throwable ignored) {}
  }

  /**
   * 渲染实心球体（分层条带，半透明）。
   */
  private static void drawSolidSphere(PoseStack ps,
                                      VertexConsumer buf,
                                      double cx, double cy, double cz,
                                      float radius,
                                      float r, float g, float b, float a,
                                      int stacks, int slices) {
    // Walks latitude bands from the top pole (phi 0) to the bottom (phi pi) and longitude slices
    // around the vertical axis, emitting six vertices per cell. Every vertex has the same UV,
    // overlay, light and normal, so only its position and colour vary.
    Matrix4f pose = ps.last().pose();
    // Maximum block and sky light, so world lighting never darkens the sphere.
    int light = 0x00F000F0;
    float u = 0.5f, v = 0.5f;
    for (int i = 0; i < stacks; i++) {
      double phi0 = Math.PI * i / stacks;          // 0..pi
      double phi1 = Math.PI * (i + 1) / stacks;
      // Height comes from the cosine of phi and the band's circle radius from its sine, so both
      // poles collapse to a single point.
      float y0 = (float) (cy + radius * Math.cos(phi0));
      float y1 = (float) (cy + radius * Math.cos(phi1));
      float rr0 = (float) (radius * Math.sin(phi0));
      float rr1 = (float) (radius * Math.sin(phi1));
      for (int j = 0; j < slices; j++) {
        double th0 = 2.0 * Math.PI * j / slices;       // 0..2pi
        double th1 = 2.0 * Math.PI * (j + 1) / slices;
        // 顶层与底层在极点退化，这里按条带会产生退化三角形
        float x00 = (float) (cx + rr0 * Math.cos(th0));
        float z00 = (float) (cz + rr0 * Math.sin(th0));
        float x01 = (float) (cx + rr0 * Math.cos(th1));
        float z01 = (float) (cz + rr0 * Math.sin(th1));
        float x10 = (float) (cx + rr1 * Math.cos(th0));
        float z10 = (float) (cz + rr1 * Math.sin(th0));
        float x11 = (float) (cx + rr1 * Math.cos(th1));
        float z11 = (float) (cz + rr1 * Math.sin(th1));

        // 面积权重近似：越靠赤道alpha越高
        float g0 = a * (0.75f + 0.25f * (float) Math.sin(phi0));
        // The factor is 0.75 at the poles and 1.0 at the equator.
        float g1 = a * (0.75f + 0.25f * (float) Math.sin(phi1));

        // 两个三角形（四边形）
        buf.addVertex(pose, x00, y0, z00).setColor(r, g, b, g0).setUv(u, v).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(ps.last(), 0f, 0f, 1f);
        buf.addVertex(pose, x10, y1, z10).setColor(r, g, b, g1).setUv(u, v).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(ps.last(), 0f, 0f, 1f);
        buf.addVertex(pose, x11, y1, z11).setColor(r, g, b, g1).setUv(u, v).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(ps.last(), 0f, 0f, 1f);

        buf.addVertex(pose, x00, y0, z00).setColor(r, g, b, g0).setUv(u, v).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(ps.last(), 0f, 0f, 1f);
        buf.addVertex(pose, x11, y1, z11).setColor(r, g, b, g1).setUv(u, v).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(ps.last(), 0f, 0f, 1f);
        buf.addVertex(pose, x01, y0, z01).setColor(r, g, b, g0).setUv(u, v).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(ps.last(), 0f, 0f, 1f);
      }
    }
  }

  /**
   * Names the axis normal to the ring's plane.
   */
  private enum Axis { X, Y, Z }

  /** 用线段绘制一个圆环，支持指定轴向。 */
  private static void drawRing(PoseStack ps, VertexConsumer buf,
                               double cx, double cy, double cz,
                               float radius,
                               float r, float g, float b, float a,
                               int segments, Axis axis) {
    // Computes segments + 1 points, so the last point repeats the first and closes the ring. Each
    // point after the first emits one line from the previous point, giving 64 segments for the
    // caller's count.
    Matrix4f pose = ps.last().pose();
    int light = 0x00F000F0;
    // NaN marks that no previous point exists yet, so the first pass only records a position.
    double prevX = Double.NaN, prevY = Double.NaN, prevZ = Double.NaN;
    for (int i = 0; i <= segments; i++) {
      double th = (2.0 * Math.PI * i) / segments;
      double x = 0, y = 0, z = 0;
      switch (axis) {
        case Y -> { // XZ 平面
          x = cx + radius * Math.cos(th);
          y = cy;
          z = cz + radius * Math.sin(th);
        }
        case X -> { // YZ 平面
          x = cx;
          y = cy + radius * Math.cos(th);
          z = cz + radius * Math.sin(th);
        }
        case Z -> { // XY 平面
          x = cx + radius * Math.cos(th);
          y = cy + radius * Math.sin(th);
          z = cz;
        }
      }
      if (!Double.isNaN(prevX)) {
        // The lines shader takes the normal as the segment's direction.
        double len = Math.sqrt((x - prevX) * (x - prevX) + (y - prevY) * (y - prevY) + (z - prevZ) * (z - prevZ));
        // len is nonzero because consecutive points differ whenever the radius is nonzero, and the
        // caller passes at least 2.
        float nx = (float) ((x - prevX) / len), ny = (float) ((y - prevY) / len), nz = (float) ((z - prevZ) / len);
        buf.addVertex(pose, (float) prevX, (float) prevY, (float) prevZ).setColor(r, g, b, a).setUv(0,0).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(ps.last(), nx, ny, nz);
        buf.addVertex(pose, (float) x, (float) y, (float) z).setColor(r, g, b, a).setUv(0,0).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(light).setNormal(ps.last(), nx, ny, nz);
      }
      prevX = x; prevY = y; prevZ = z;
    }
  }

}
