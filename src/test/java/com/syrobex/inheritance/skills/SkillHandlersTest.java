/*
 * Checks what single skill handlers do by casting through the cast test's helpers and reading
 * health, effects, marks, messages, logged packets and the level's recorded particles and sounds.
 * Expected damage is each skill's tier formula times SkillRuntime.skillScale of the caster, and
 * timed effects are advanced with host ticks. Each test makes its own fresh players placed apart
 * from earlier ones.
 */
package com.syrobex.inheritance.skills;

import static com.syrobex.inheritance.skills.SkillCastTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syrobex.inheritance.bloodline.Bloodlines;
import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.network.packets.DivineSenseUpdateS2C;
import com.syrobex.inheritance.skills.runtime.PeerlessSigilHandler;
import com.syrobex.inheritance.skills.runtime.SamsaraManualHandler;
import com.syrobex.inheritance.skills.runtime.SkillRuntime;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class SkillHandlersTest {
    @Test
    void samsaraEchoesMarksVulnerableAndRaisesTheWheelBarrier() {
        host.Host h = host.Host.start();
        ServerPlayer p = fresh(h, 1, 1000, "inheritance:samsara");
        Zombie z = zombie(p, 3, 200);
        // Tier 6 gives 8 + 2 × 6 = 20 base damage, so the zombie should keep 200 - 20 × scale. hp
        // then tracks the expected health through the later hits.
        float s = SkillRuntime.skillScale(p), hp = 200 - 20 * s;
        cast(p, "inheritance:samsara/world_purifying_sword"); // tier 6: 8 + 2 * 6
        assertEquals(hp, z.getHealth(), 1e-3);
        assertTrue(z.hasEffect(MobEffects.GLOWING));
        // 39 ticks leave the health unchanged, so the echo lands on exactly the 40th tick.
        h.tick(39);
        assertEquals(hp, z.getHealth(), 1e-3);
        h.tick(1); // the echo: half the hit, raised by the vulnerability mark
        // Half of 20 is 10, raised by 1.25 to 12.5 × scale.
        assertEquals(hp -= 10 * s * 1.25f, z.getHealth(), 1e-3);
        cast(p, "inheritance:samsara/finger_of_samsara"); // tier 8: 12 + 2.5 * 8, still vulnerable
        // 32 × 1.25 adds 40 × scale more damage.
        assertEquals(hp -= 32 * s * 1.25f, z.getHealth(), 1e-3);
        CultivationData d = data(p);
        h.tick(10); // past the hurt cooldown of the finger's hit
        // Qi is read just before the hit so the barrier's conversion shows as a gain of 12.
        long qi = d.getQi();
        p.setHealth(10);
        p.hurt(z.damageSources().indirectMagic(z, z), 10); // the barrier converts 35% and reflects 25%
        // 3.5 of the 10 damage (35%) is converted and the other 6.5 is taken, then 3.5 × 0.65 =
        // 2.275 is added back, leaving 5.775.
        assertEquals(10 + 3.5f * 0.65f - 6.5f, p.getHealth(), 1e-3);
        assertEquals(qi + 12, d.getQi());
        // The zombie takes the reflected 25% of 10, which is 2.5, raised by 1.25 to 3.125.
        assertEquals(hp - 2.5f * 1.25f, z.getHealth(), 1e-3);
        // two reflecting barriers: a reflected hit is not reflected back
        ServerPlayer a = fresh(h, 1, 0, null), b = fresh(h, 1, 0, null);
        // Neither player has qi or a manual, so the barriers are raised directly rather than cast.
        SamsaraManualHandler.activateWheelBarrier(a, 0, 1, 100, false);
        SamsaraManualHandler.activateWheelBarrier(b, 0, 1, 100, false);
        a.hurt(b.damageSources().playerAttack(b), 4);
        // Both fall from 20 to 16. a takes the 4 and b takes the reflected 4; a bounce back would
        // have lowered a further.
        assertEquals(List.of(16f, 16f), List.of(a.getHealth(), b.getHealth()));
    }

    @Test
    void peerlessSigilMarksBurnAndErupt() {
        host.Host h = host.Host.start();
        ServerPlayer p = fresh(h, 1, 1000, "inheritance:peerless_sigil");
        // Zombies at 2, 7 and 11 blocks ahead; only the two nearest should be marked.
        Zombie a = zombie(p, 2, 200), c = zombie(p, 7, 200), b = zombie(p, 11, 200);
        // burnt is the health left after one burn of 2.125 × scale.
        float s = SkillRuntime.skillScale(p), burnt = 200 - 2.125f * s;
        cast(p, "inheritance:peerless_sigil/sigil_mark"); // tier 3: the 2 nearest, eruption 8.5, burn 2.125 a second
        assertTrue(PeerlessSigilHandler.hasMark(a) && PeerlessSigilHandler.hasMark(c));
        assertFalse(PeerlessSigilHandler.hasMark(b));
        // After 30 ticks each marked zombie has lost exactly one burn.
        h.tick(30);
        assertEquals(burnt, a.getHealth(), 1e-3);
        assertEquals(burnt, c.getHealth(), 1e-3);
        // Moving a marked zombie one block sets off its eruption on the next tick, for 8.5 × scale
        // more, and removes the mark; c is left untouched.
        a.setPos(a.getX(), a.getY(), a.getZ() + 1);
        h.tick();
        assertEquals(burnt - 8.5f * s, a.getHealth(), 1e-3);
        assertFalse(PeerlessSigilHandler.hasMark(a));
        assertEquals(burnt, c.getHealth(), 1e-3);
        // The eruption skill detonates the remaining mark on c, while b, which was never marked,
        // stays at 200.
        cast(p, "inheritance:peerless_sigil/sigil_eruption");
        assertEquals(burnt - 8.5f * s, c.getHealth(), 1e-3);
        assertFalse(PeerlessSigilHandler.hasMark(c));
        assertEquals(200f, b.getHealth());
    }

    @Test
    void divineMinerAndDivineSense() {
        host.Host h = host.Host.start();
        ServerPlayer p = fresh(h, 10, 0, null);
        ServerLevel l = p.serverLevel();
        // One ore and one stone block near the player; only the ore may be gathered.
        BlockPos ore = p.blockPosition().offset(1, 0, 2), stone = p.blockPosition().offset(-1, 0, 1);
        l.setBlock(ore, Blocks.IRON_ORE.defaultBlockState(), 3);
        l.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        GameRules rules = l.getGameRules();
        rules.setBoolean(GameRules.RULE_MOBGRIEFING, false);
        // With mob griefing off the miner gathers nothing. The rule is set back even if the cast
        // throws.
        try { cast(p, "inheritance:golden_immortal/divine_miner"); } finally { rules.setBoolean(GameRules.RULE_MOBGRIEFING, true); }
        assertTrue(p.messages.contains("Divine Miner: nothing to gather"));
        cast(p, "inheritance:golden_immortal/divine_miner");
        // The count covers the ore alone: the stone stays and raw iron drops within two blocks of
        // the player.
        assertEquals("Divine Miner: 1 ores gathered", last(p));
        assertTrue(l.getBlockState(ore).isAir());
        assertFalse(l.getBlockState(stone).isAir());
        assertTrue(l.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(2)).stream().anyMatch(e -> e.getItem().is(Items.RAW_IRON)));

        Zombie z = zombie(p, 5, 20);
        cast(p, "inheritance:divine/divine_sense"); // realm 10: range 56, 600 ticks, through walls
        // The zombie 5 blocks ahead is listed, with 600 ticks left.
        assertEquals(new DivineSenseUpdateS2C(true, 56, List.of(z.getId()), 600, 20), sense(p));
        z.discard();
        // Once the zombie is gone and 20 ticks pass, the next update lists nobody and 580 ticks
        // remain.
        h.tick(20);
        assertEquals(new DivineSenseUpdateS2C(true, 56, List.of(), 580, 20), sense(p));
        // 580 more ticks run the effect down to 0.
        h.tick(580);
        assertEquals(new DivineSenseUpdateS2C(true, 56, List.of(), 0, 20), sense(p));
    }

    /**
     * Returns the most recent DivineSenseUpdateS2C logged for p, since the reduce keeps the last
     * match, or null when there is none. The stream runs while holding the log's lock.
     */
    static DivineSenseUpdateS2C sense(ServerPlayer p) {
        synchronized (PacketDistributor.LOG) {
            return PacketDistributor.LOG.stream().filter(x -> p.getUUID().equals(x.to()) && x.payload() instanceof DivineSenseUpdateS2C)
                .map(x -> (DivineSenseUpdateS2C) x.payload()).reduce((x, y) -> y).orElse(null);
        }
    }

    @Test
    void realmSkillIsCappedAtTheCastersRealmAndStarfallLandsOnTheGround() {
        host.Host h = host.Host.start();
        // A realm 2 caster, so the realm_5 skill below is cast at tier 2, not 5.
        ServerPlayer p = fresh(h, 2, 1000, "inheritance:azure_sword_manual");
        Zombie z = zombie(p, 2, 100);
        float s = SkillRuntime.skillScale(p);
        cast(p, "inheritance:azure_sword_manual/realm_5"); // tier 2: 2 + 2 * 2
        assertEquals(100 - 6 * s, z.getHealth(), 1e-3);
        // Starfall lands 6 blocks ahead on the first block below; a mob beside the caster is out of reach.
        p.setPos(p.getX(), -50, p.getZ());
        // The only block near the landing point is stone at y -56, six blocks ahead, and the
        // target zombie is then set on top of it at y -55.
        p.serverLevel().setBlock(BlockPos.containing(p.getX(), -56, p.getZ() + 6), Blocks.STONE.defaultBlockState(), 3);
        Zombie ground = zombie(p, 6, 100);
        ground.setPos(ground.getX(), -55, ground.getZ());
        Zombie near = zombie(p, 1, 100);
        data(p).setBloodline("inheritance:celestial");
        cast(p, "inheritance:celestial/skill_1");
        // Only the zombie at the landing point takes the 10 × scale hit.
        assertEquals(100 - 10 * s, ground.getHealth(), 1e-3);
        assertEquals(100f, near.getHealth());
    }

    /** Every bloodline slot the handler names acts; two bloodlines scaled by tier and type. */
    @Test
    void bloodlineSkillsActAndScaleWithTheirContext() {
        host.Host h = host.Host.start();
        ServerPlayer p = fresh(h, 10, 0, null);
        // For every registered bloodline and slots 1 to 4, success is judged by the level's
        // recorded particles plus sounds growing. The skill id names any failing case.
        for (ResourceLocation id : Bloodlines.all().keySet()) {
            data(p).setBloodline(id.toString());
            for (int slot = 1; slot <= 4; slot++) {
                int before = p.serverLevel().particles.size() + p.serverLevel().sounds.size();
                cast(p, id + "/skill_" + slot);
                assertTrue(p.serverLevel().particles.size() + p.serverLevel().sounds.size() > before, id + "/skill_" + slot);
            }
        }
        ServerPlayer q = fresh(h, 1, 1000, null);
        CultivationData d = data(q);
        q.setPos(q.getX(), -63, q.getZ()); // on one stone block, which the fire-themed cast sets alight
        q.serverLevel().setBlock(q.blockPosition().below(), Blocks.STONE.defaultBlockState(), 3);
        // 4.5 and 6 blocks bracket the radii below. Phoenix at tier 3 reaches 4 × 1.1735 ≈ 4.69,
        // so only a is hit; golden dragon at tier 5 reaches 5 × 1.305 ≈ 6.53, so b is hit too.
        Zombie a = zombie(q, 4.5, 100), b = zombie(q, 6, 100);
        float s = SkillRuntime.skillScale(q);
        d.setBloodline("inheritance:phoenix"); d.setBloodlineTier(3);
        var fire = InheritanceConfig.COMMON.skillEnvFireChance;
        // A fire chance of 1 makes the block ignition certain. The default is put back even if the
        // cast throws.
        fire.set(1.0);
        try { cast(q, "inheritance:phoenix/skill_1"); } finally { fire.set(fire.getDefault()); } // nirvana flame: damage x1.3465, radius 4 x1.1735, burn 80 + 19 ticks
        assertEquals(100 - 5 * s * 1.346541f, a.getHealth(), 1e-3);
        // 80 + 19 = 99 fire ticks.
        assertEquals(99, a.getRemainingFireTicks());
        assertEquals(100f, b.getHealth());
        assertEquals(Blocks.FIRE, q.serverLevel().getBlockState(q.blockPosition()).getBlock());
        d.setBloodline("inheritance:golden_dragon"); d.setBloodlineTier(5);
        cast(q, "inheritance:golden_dragon/skill_1"); // auric majesty: damage x1.77375, radius 5 x1.305, weakness 60 + 40 ticks
        assertEquals(100 - 4 * s * 1.77375f, b.getHealth(), 1e-3);
        // Weakness lasts 60 + 40 = 100 ticks.
        assertEquals(100, b.getEffect(MobEffects.WEAKNESS).getDuration());
        // The self-buffs grow with the tier too: empowered hits and the attack bonus.
        var attack = q.getAttribute(Attributes.ATTACK_DAMAGE);
        // Each self-buff skill is cast at tier 0 and then tier 5. gain adds the buffed damage of a
        // base 1 hit to any skill_attack modifier, and it must be higher at tier 5.
        for (String skill : new String[] {"inheritance:golden_dragon/skill_2", "inheritance:demon/skill_1", "inheritance:demon/skill_2"}) {
            // The bloodline id is the part of the skill id before the slash.
            d.setBloodline(skill.substring(0, skill.indexOf('/')));
            double[] gain = new double[2];
            for (int i = 0; i < 2; i++) {
                d.setBloodlineTier(i * 5);
                cast(q, skill);
                var bonus = attack.getModifier(ResourceLocation.parse("inheritance:skill_attack"));
                gain[i] = SkillRuntime.dmg(q, 1f, 1f) + (bonus == null ? 0 : bonus.amount());
            }
            assertTrue(gain[1] > gain[0], skill);
        }
    }
}
