/*
 * Keeps a client-side table from entity id to a countdown that server packets refresh, and draws a
 * line box around each highlighted living entity after entities render. applyPacket sets the
 * shared wall and range flags and resets or shortens countdowns. onClientTick decrements every
 * countdown once per tick and drops expired entries. onRenderLevelStage reads the table and fades
 * each box over its last fadeTicks ticks. init must run once to hook both listeners; all state is
 * static and shared by applyPacket and the two listeners.
 */
package com.syrobex.inheritance.client.divinesense;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.network.packets.DivineSenseUpdateS2C;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * 客户端天神感知高亮管理器.
 */
public final class DivineSenseClientHandler {
  private DivineSenseClientHandler() { }

  /**
   * Keyed by entity id; entries leave only through the clear calls or the tick handler's removeIf.
   */
  private static final Int2ObjectOpenHashMap<Highlight> HIGHLIGHTS = new Int2ObjectOpenHashMap<>();
  private static boolean seeThroughWalls = true;
  /**
   * A value of 0 disables the distance check in rendering, because rangeSq then becomes -1.
   */
  private static double range = 0D;

  /** 注册客户端事件监听. */
  public static void init() {
    NeoForge.EVENT_BUS.addListener(DivineSenseClientHandler::onClientTick);
    NeoForge.EVENT_BUS.addListener(DivineSenseClientHandler::onRenderLevelStage);
  }

  /**
   * 应用来自服务端的高亮更新.
   *
   * @param packet 服务端发来的封包
   */
  public static void applyPacket(DivineSenseUpdateS2C packet) {
    Minecraft mc = Minecraft.getInstance();
    if (mc == null) {
      HIGHLIGHTS.clear();
      return;
    }

    // If reading the config fails, this stays 0, so highlights end abruptly with no fade-out.
    int extraFade = 0;
    try {
      extraFade = Math.max(0, InheritanceConfig.CLIENT.divineSenseExtraFadeTicks.get());
    } catch (Throwable ignored) {
      // ignore config access errors
    }

    seeThroughWalls = packet.seeThroughWalls();
    range = Math.max(0D, packet.range());

    // An empty id list with no ticks left ends the effect; with a fade, each entry is cut to at
    // most extraFade ticks, e.g. 40 left and fade 10 gives 10, and 0 left also becomes 10.
    if (packet.entityIds().isEmpty() && packet.remainingTicks() <= 0) {
      if (extraFade <= 0) {
        HIGHLIGHTS.clear();
      } else {
        for (Int2ObjectMap.Entry<Highlight> entry : HIGHLIGHTS.int2ObjectEntrySet()) {
          Highlight h = entry.getValue();
          h.fadeTicks = extraFade;
          h.ticksRemaining = Math.min(h.ticksRemaining, extraFade);
          if (h.ticksRemaining <= 0) {
            h.ticksRemaining = extraFade;
          }
        }
      }
      return;
    }

    // Lasts at least until the next refresh: remaining 5, interval 20 and fade 10 give 30 ticks,
    // and fading starts only once fewer than 10 remain.
    int baseTicks = Math.max(1, Math.max(packet.remainingTicks(), packet.refreshIntervalTicks()));
    int targetTicks = baseTicks + extraFade;
    IntOpenHashSet incoming = new IntOpenHashSet(packet.entityIds());

    for (int id : incoming) {
      Highlight highlight = HIGHLIGHTS.get(id);
      if (highlight == null) {
        highlight = new Highlight(targetTicks, extraFade);
        HIGHLIGHTS.put(id, highlight);
      } else {
        highlight.ticksRemaining = targetTicks;
        highlight.fadeTicks = extraFade;
      }
    }


    // Entries missing from this packet keep counting down; with a fade they are cut to extraFade
    // so they fade out, and without one they keep their remaining time.
    if (!incoming.isEmpty() || packet.entityIds().isEmpty()) {
      for (ObjectIterator<Int2ObjectMap.Entry<Highlight>> iterator = HIGHLIGHTS.int2ObjectEntrySet().iterator();
           iterator.hasNext(); ) {
        Int2ObjectMap.Entry<Highlight> entry = iterator.next();
        if (!incoming.contains(entry.getIntKey())) {
          Highlight highlight = entry.getValue();
          highlight.fadeTicks = extraFade;
          if (extraFade > 0) {
            highlight.ticksRemaining = Math.min(highlight.ticksRemaining, extraFade);
            if (highlight.ticksRemaining <= 0) {
              highlight.ticksRemaining = extraFade;
            }
          }
        }
      }
    }
  }

  private static void onClientTick(ClientTickEvent.Post event) {
    if (HIGHLIGHTS.isEmpty()) {
      return;
    }
    Minecraft mc = Minecraft.getInstance();
    if (mc == null || mc.level == null) {
      HIGHLIGHTS.clear();
      return;
    }
    ClientLevel level = mc.level;
    if (level == null) {
      HIGHLIGHTS.clear();
      return;
    }

    // An entry is dropped when its count reaches 0, or at once when its entity is gone or dead,
    // unless it is fading; a fading entry lingers until its count ends, though rendering skips it.
    HIGHLIGHTS.int2ObjectEntrySet().removeIf(entry -> {
      Highlight highlight = entry.getValue();
      if (highlight.ticksRemaining > 0) {
        highlight.ticksRemaining--;
      }
      if (highlight.ticksRemaining <= 0) {
        return true;
      }
      Entity entity = level.getEntity(entry.getIntKey());
      if (entity == null || !entity.isAlive()) {
        return !(highlight.fadeTicks > 0);
      }
      return false;
    });
  }

  private static void onRenderLevelStage(RenderLevelStageEvent event) {
    if (HIGHLIGHTS.isEmpty()) {
      return;
    }
    // Boxes are drawn only in the stage after entities, so each frame draws them once.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
      return;
    }

    Minecraft mc = Minecraft.getInstance();
    if (mc == null || mc.level == null || mc.player == null) {
      return;
    }
    ClientLevel level = mc.level;
    LocalPlayer player = mc.player;
    PoseStack poseStack = event.getPoseStack();
    Vec3 camPos = event.getCamera().getPosition();

    int argb = 0xFFF4F0C2;
    double alphaMult = 1.0D;
    try {
      argb = InheritanceConfig.CLIENT.divineSenseOutlineColor.get();
      alphaMult = InheritanceConfig.CLIENT.divineSenseOutlineAlphaMultiplier.get();
    } catch (Throwable ignored) {
      // use defaults if config not available
    }

    // Alpha uses an unsigned shift; with the default colour it is 255/255 = 1.
    float baseAlpha = ((argb >>> 24) & 0xFF) / 255.0f;
    float red = ((argb >> 16) & 0xFF) / 255.0f;
    float green = ((argb >> 8) & 0xFF) / 255.0f;
    float blue = (argb & 0xFF) / 255.0f;
    float alphaMultiplier = (float) alphaMult;

    MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
    VertexConsumer lineBuffer = bufferSource.getBuffer(RenderType.lines());

    poseStack.pushPose();
    // Shifting by the negative camera position lets world-space bounding boxes be passed in
    // directly.
    poseStack.translate(-camPos.x, -camPos.y, -camPos.z);

    double rangeSq = range > 0D ? range * range : -1D;

    for (Int2ObjectMap.Entry<Highlight> entry : HIGHLIGHTS.int2ObjectEntrySet()) {
      Entity entity = level.getEntity(entry.getIntKey());
      if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
        continue;
      }
      if (rangeSq > 0D) {
        // Distance is measured from the player, not the camera.
        double distSq = living.distanceToSqr(player);
        if (distSq > rangeSq) {
          continue;
        }
      }
      Highlight highlight = entry.getValue();
      float fade = highlight.fadeFactor();
      float alpha = baseAlpha * alphaMultiplier * fade;
      if (alpha <= 0.01f) {
        continue;
      }
      // A ray from the eyes to the box centre hides the entity when any block collider is hit,
      // even if other parts of it are visible.
      if (!seeThroughWalls) {
        Vec3 start = player.getEyePosition(1.0F);
        Vec3 target = living.getBoundingBox().getCenter();
        BlockHitResult hit = level.clip(new ClipContext(start, target,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.BLOCK) {
          continue;
        }
      }

      // Grown by 0.1 on each side so the lines sit just outside the entity.
      AABB box = living.getBoundingBox().inflate(0.1D);

      LevelRenderer.renderLineBox(poseStack, lineBuffer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ,
          red, green, blue, alpha);
    }

    poseStack.popPose();
  }

  /**
   * A mutable countdown that applyPacket and the tick handler change in place.
   */
  private static final class Highlight {
    int ticksRemaining;
    int fadeTicks;

    Highlight(int ticksRemaining, int fadeTicks) {
      this.ticksRemaining = Math.max(0, ticksRemaining);
      this.fadeTicks = Math.max(0, fadeTicks);
    }

    /**
     * Example: 5 ticks left with fadeTicks 10 gives 0.5; 10 or more left gives full opacity.
     */
    float fadeFactor() {
      if (this.fadeTicks <= 0) {
        return 1.0F;
      }
      if (this.ticksRemaining >= this.fadeTicks) {
        return 1.0F;
      }
      if (this.ticksRemaining <= 0) {
        return 0.0F;
      }
      return (float) this.ticksRemaining / this.fadeTicks;
    }
  }
}
