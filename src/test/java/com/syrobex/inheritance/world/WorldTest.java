/*
 * Exercises world-level systems on one shared host. It covers elemental node spawning and the node
 * manager, dragon vein clusters with their ore, influence, leylines and particles, essence and
 * manual drops from kills, and the environment and risk ratings. Each test works at its own
 * distant coordinates. Tests that change config values set them back to fixed values in finally
 * blocks. Helpers lay floors, set biomes, add players, tick the host and collect drops or
 * particles, discarding what they collect so later calls start empty.
 */
package com.syrobex.inheritance.world;

import static com.syrobex.inheritance.cultivation.mob.MobCultivationData.Category.*;
import static com.syrobex.inheritance.environment.EnvironmentEvaluator.Quality.*;
import static com.syrobex.inheritance.manuals.elemental.ElementalType.*;
import static com.syrobex.inheritance.risk.RiskMeter.RiskLevel.*;
import static com.syrobex.inheritance.world.node.ElementalNodeManager.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.syrobex.inheritance.config.InheritanceConfig;
import com.syrobex.inheritance.cultivation.mob.MobCultivationData;
import com.syrobex.inheritance.element.Element;
import com.syrobex.inheritance.environment.*;
import com.syrobex.inheritance.manuals.*;
import com.syrobex.inheritance.manuals.elemental.ElementalType;
import com.syrobex.inheritance.registry.*;
import com.syrobex.inheritance.risk.RiskMeter;
import com.syrobex.inheritance.world.dragonvein.*;
import com.syrobex.inheritance.world.node.*;
import java.util.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.*;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class WorldTest {
    /**
     * One host for the whole class, so state left by one test is seen by the others unless it is
     * undone.
     */
    static final host.Host H = host.Host.start();
    static final ServerLevel OW = H.server.overworld(), NETHER = H.server.getLevel(Level.NETHER), END = H.server.getLevel(Level.END);
    static final InheritanceConfig.Common CFG = InheritanceConfig.COMMON;
    /**
     * Widely spaced x positions keep each test's blocks, nodes and entities apart. PLAIN lies 50
     * blocks from QI on z, where the extreme qi biome is not set.
     */
    static final BlockPos NODES = new BlockPos(300000, 64, 0), QI = new BlockPos(340000, 64, 0), PLAIN = QI.offset(0, 0, 50);

    static ServerPlayer player(ServerLevel level, BlockPos at) {
        ServerPlayer p = new ServerPlayer(H.server, level, new GameProfile(UUID.randomUUID(), "w"));
        // Placed at the block's center.
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        H.server.getPlayerList().add(p);
        return p;
    }

    static void biome(Level level, BlockPos pos, String id) { level.setBiome(pos, Biomes.holder(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(id)))); }

    /** Floor and biome around a fresh player; ticks until the spawner adds a node. */
    static ElementalType spawn(ServerLevel level, String biome) {
        // A 33 by 33 stone floor at y 63, with the biome set on the layer above, covering the
        // 16-block search radius the test configures.
        for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) {
            level.setBlock(NODES.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
            biome(level, NODES.offset(x, 0, z), biome);
        }
        ServerPlayer p = player(level, NODES);
        var data = ElementalNodeSavedData.get(level);
        // Up to 10 ticks, stopping as soon as a node appears within 24 blocks.
        for (int i = 0; i < 10 && data.nodesWithin(NODES, 24).isEmpty(); i++) H.tick();
        // The player is removed and every found node deleted, so the next call starts with no
        // player and no node here.
        H.server.getPlayerList().remove(p);
        var nodes = data.nodesWithin(NODES, 24);
        nodes.forEach(n -> data.remove(n.pos()));
        // Null means no node spawned, as in a blacklisted dimension.
        if (nodes.isEmpty()) return null;
        var n = nodes.get(0);
        // A spawned node sits on the floor at y 64, and its source is natural: followed by its
        // element in lower case.
        assertEquals(List.of(64, "natural:" + n.element().name().toLowerCase()), List.of(n.pos().getY(), n.source()));
        return n.element();
    }

    @Test
    void spawnerPicksElementByBiomeDimensionOverrideAndBlacklist() {
        // Chance 1, 64 attempts and spacing 1 make a node appear within the ticks spawn allows.
        // The finally block puts back 0.002, 1, 48 and 64.
        CFG.elementalNodeSpawnChance.set(1.0);
        CFG.elementalNodeSpawnAttemptsPerTick.set(64);
        CFG.elementalNodeSpawnSearchRadius.set(16);
        CFG.elementalNodeMinSpacing.set(1);
        try {
            assertEquals(WOOD, spawn(OW, "snowy_plains")); // the earlier keyword group wins
            assertEquals(EARTH, spawn(OW, "the_void"));
            assertEquals(LIGHT, spawn(OW, "cherry_grove")); // config override
            // The same plains biome yields THUNDER in the End.
            assertEquals(THUNDER, spawn(END, "plains"));
            CFG.elementalNodeDimensionBlacklist.set(List.of("minecraft:overworld"));
            assertNull(spawn(OW, "desert"));
            CFG.elementalNodeDimensionBlacklist.set(List.of());
        } finally {
            CFG.elementalNodeSpawnChance.set(0.002);
            CFG.elementalNodeSpawnAttemptsPerTick.set(1);
            CFG.elementalNodeSpawnSearchRadius.set(48);
            CFG.elementalNodeMinSpacing.set(64);
        }
        // NODES is air over stone, a valid surface. One block up has air below, and water below
        // also fails.
        assertTrue(ElementalNodeSpawner.isValidSurface(OW, NODES));
        assertFalse(ElementalNodeSpawner.isValidSurface(OW, NODES.above())); // air below
        OW.setBlock(NODES.below(), Blocks.WATER.defaultBlockState(), 3);
        assertFalse(ElementalNodeSpawner.isValidSurface(OW, NODES));
    }

    @Test
    void nodeManagerSamplesAddsRemovesAndNodesSurviveSaveAndLoad() {
        BlockPos at = NODES.offset(1000, 0, 0), fire = at.offset(0, 0, 100);
        var sword = Manuals.get(ResourceLocation.parse("inheritance:azure_sword_manual")); // metal, wind; opposes fire
        addNode(END, at, FIRE, "test");
        addNode(END, at, METAL, "test"); // replaces
        addNode(END, fire, FIRE, null);
        // Saving and reloading the storage checks that the node returns from disk with its element
        // and source.
        END.getDataStorage().save();
        END.getDataStorage().reload();
        var nodes = ElementalNodeSavedData.get(END).nodesWithin(at, 1);
        assertEquals(List.of(1, METAL, "test"), List.of(nodes.size(), nodes.get(0).element(), nodes.get(0).source()));
        // Three blocks from a metal node, the metal-aligned manual gets 1.25 for skills and 1.5
        // for cultivation.
        var s = sample(END, at.offset(3, 0, 0), sword).orElseThrow();
        assertEquals(List.of(3.0, 1.25, 1.5, true), List.of(s.distance(), s.skillMultiplier(), s.cultivationMultiplier(), s.active()));
        // At the fire node the opposed element lowers both multipliers, to 0.8 and 0.75.
        s = sample(END, fire, sword).orElseThrow();
        assertEquals(List.of(0.8, 0.75), List.of(s.skillMultiplier(), s.cultivationMultiplier()));
        assertTrue(sample(END, at.offset(9, 0, 0), sword).isEmpty()); // radius 8
        // removeNode reports whether a node was there: true once, then false.
        assertTrue(removeNode(END, at));
        assertFalse(removeNode(END, at));
        removeNode(END, fire);
    }

    @Test
    void veinOreRestoresItselfBelowRealm7AndDropsNearestClusterEssenceFrom7() {
        var ore = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("inheritance:dragon_vein_ore"));
        BlockPos at = new BlockPos(320000, 60, 0);
        ServerPlayer p = player(OW, at.above(4));
        // This water cluster 90 blocks away is the nearest one, so its essence is the one
        // expected.
        DragonVeinRegistry.get(OW).addCluster(at.offset(0, 0, 90), Element.WATER, 3);
        OW.setBlock(at, ore.defaultBlockState(), 3);
        p.getData(ModAttachments.CULTIVATION.get()).setRealm(6);
        // At realm 6 the break succeeds, but the ore is put back and nothing drops.
        assertTrue(p.gameMode.destroyBlock(at));
        assertSame(ore, OW.getBlockState(at).getBlock());
        AABB box = new AABB(at).inflate(3);
        assertEquals(List.of(), OW.getEntitiesOfClass(ItemEntity.class, box)); // nothing dropped
        p.getData(ModAttachments.CULTIVATION.get()).setRealm(7);
        // From realm 7 the ore is removed and drops 1 to 3 water essence and 2 to 4 experience.
        assertTrue(p.gameMode.destroyBlock(at));
        assertTrue(OW.getBlockState(at).isAir());
        int essence = OW.getEntitiesOfClass(ItemEntity.class, box, e -> e.getItem().is(ModItems.essenceFor(Element.WATER)))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
        int xp = OW.getEntitiesOfClass(ExperienceOrb.class, box).stream().mapToInt(ExperienceOrb::getValue).sum();
        assertTrue(essence >= 1 && essence <= 3 && xp >= 2 && xp <= 4, essence + " essence, xp " + xp);
        // Everything except the player in the box is discarded and the player removed, so later
        // tests see none of it.
        OW.getEntitiesOfClass(Entity.class, box, e -> e != p).forEach(Entity::discard);
        H.server.getPlayerList().remove(p);
    }

    @Test
    void veinRegistryPersistsAndFeedsInfluenceLeylinesAndParticles() {
        BlockPos a = new BlockPos(330000, 40, 0), b = a.offset(40, 0, 0);
        var reg = DragonVeinRegistry.get(NETHER);
        // Tiers of 15 and 0 come back as 12 and 1 on reading.
        reg.addCluster(a, Element.FIRE, 15);
        reg.addCluster(b, Element.FIRE, 0);
        reg.addCluster(a.offset(-60, 0, 0), Element.WATER, 4);
        NETHER.getDataStorage().save();
        NETHER.getDataStorage().reload();
        reg = DragonVeinRegistry.get(NETHER);
        assertEquals(List.of(12, 1), List.of(reg.findNearest(a.above(), 5).tier(), reg.findNearest(b, 5).tier()));
        // 30 blocks straight above still gives the full 12 because only horizontal distance
        // counts; 100 blocks away gives 0.
        assertEquals(12.0, DragonVeinInfluenceService.INSTANCE.influenceAt(NETHER, a.above(30)), 1e-9); // horizontal only
        assertEquals(0.0, DragonVeinInfluenceService.INSTANCE.influenceAt(NETHER, a.offset(0, 0, 100)));
        assertTrue(DragonVeinEphemeralAnchors.INSTANCE.activeLeylines(NETHER).stream().noneMatch(c -> c.contains(a))); // nobody near
        ServerPlayer p = player(NETHER, a.above());
        // With a player nearby, the fire pair a and b, 40 blocks apart, shows up as an active
        // leyline.
        assertTrue(DragonVeinEphemeralAnchors.INSTANCE.activeLeylines(NETHER).contains(List.of(a, b)));

        // A radius of 0 chunks and a 16 by 16 stone floor at y 39 under a set up the particle
        // checks. The finally block restores radius 3 and turns visualization back on.
        CFG.dragonVeinVisualizationSampleRadiusChunks.set(0);
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) NETHER.setBlock(a.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        try {
            CFG.dragonVeinVisualizationEnabled.set(false);
            // With visualization off, no particles are sent near the cluster.
            assertEquals(List.of(), particles());
            CFG.dragonVeinVisualizationEnabled.set(true);
            var sent = particles();
            // Once it is turned on, glow particles appear just above the floor, at y 40 to 41.5,
            // along with instant effect particles.
            assertTrue(sent.stream().anyMatch(s -> s.type() == ParticleTypes.GLOW && s.y() >= 40 && s.y() < 41.5));
            assertTrue(sent.stream().anyMatch(s -> s.type() == ParticleTypes.INSTANT_EFFECT));
        } finally {
            CFG.dragonVeinVisualizationSampleRadiusChunks.set(3);
            CFG.dragonVeinVisualizationEnabled.set(true);
            H.server.getPlayerList().remove(p);
        }
    }

    /**
     * Ticks five times and returns the particles sent in that span within 64 blocks in x of the
     * cluster at x 330000.
     */
    static List<ServerLevel.SentParticles> particles() {
        int from = NETHER.particles.size();
        H.tick(5);
        return NETHER.particles.subList(from, NETHER.particles.size()).stream().filter(s -> Math.abs(s.x() - 330000) < 64).toList();
    }

    /** killer (set to realm; null: none) kills a zombie rolling the given doubles, tagged when cat is set. */
    static List<ItemStack> kill(ServerPlayer killer, BlockPos pos, int realm, MobCultivationData.Category cat, double... rolls) {
        biome(OW, QI, "inheritance:extreme_qi");
        RandomSource rnd = new RandomSource() {
            int i;
            public double nextDouble() { return rolls[i++]; }
            public int nextInt() { return 0; }
            public int nextInt(int b) { return 0; }
            public float nextFloat() { return 0; }
            public boolean nextBoolean() { return false; }
            public double nextGaussian() { return 0; }
        };
        Zombie z = new Zombie(OW) { @Override public RandomSource getRandom() { return rnd; } };
        z.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (cat != null) {
            MobCultivationData d = new MobCultivationData();
            d.setRealm(realm);
            d.setCategory(cat);
            z.getPersistentData().put("inheritance_mob_cult", d.toTag());
        }
        if (killer != null) killer.getData(ModAttachments.CULTIVATION.get()).setRealm(realm);
        OW.addFreshEntity(z);
        z.hurt(killer == null ? OW.damageSources().generic() : OW.damageSources().playerAttack(killer), 1000f);
        List<ItemEntity> drops = OW.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3));
        drops.forEach(ItemEntity::discard);
        return drops.stream().map(ItemEntity::getItem).toList();
    }

    /**
     * Kills an untagged zombie and returns the registry paths of the dropped items.
     */
    static List<String> essence(ServerPlayer p, int realm, BlockPos pos) {
        return kill(p, pos, realm, null).stream().map(i -> BuiltInRegistries.ITEM.getKey(i.getItem()).getPath()).toList();
    }

    @Test
    void extremeQiKillsDropEssenceTieredByRealm() {
        // Base chance 1 makes essence drop whenever the other conditions hold. The finally block
        // restores 0.05 and 0.01.
        CFG.extremeQiEssenceBaseChance.set(1.0);
        ServerPlayer p = player(OW, QI);
        try {
            assertEquals(List.of(), essence(p, 2, QI)); // below min realm 3
            // Realms 3, 7 and 12 give plain, pure and supreme fire essence.
            assertEquals(List.of("fire_essence"), essence(p, 3, QI));
            assertEquals(List.of("fire_essence_pure"), essence(p, 7, QI));
            assertEquals(List.of("fire_essence_supreme"), essence(p, 12, QI));
            // Nothing drops outside the extreme qi biome, nor when no player is the killer.
            assertEquals(List.of(), essence(p, 12, PLAIN));
            assertEquals(List.of(), essence(null, 12, QI));
            // With both chances at 0, even realm 12 gets nothing.
            CFG.extremeQiEssenceBaseChance.set(0.0);
            CFG.extremeQiEssenceRankBonusPer.set(0.0);
            assertEquals(List.of(), essence(p, 12, QI));
        } finally {
            CFG.extremeQiEssenceBaseChance.set(0.05);
            CFG.extremeQiEssenceRankBonusPer.set(0.01);
            H.server.getPlayerList().remove(p);
        }
    }

    @Test
    void cultivatedMobsDropManualsByChanceAndAUsedManualBecomesActive() {
        ServerPlayer p = player(OW, QI);
        // in brackets the chances the rolls face
        assertEquals(1, kill(p, PLAIN, 6, OTHER, 0.00014, 0.0372).size()); // 0.00013, 0.0373
        // A drop happens when the roll is below its chance: 0.0046 is above 0.0045, so nothing
        // drops, while the warden's 0.0089 is below 0.009.
        assertEquals(0, kill(p, PLAIN, 1, OTHER, 0.0046).size());          // 0.0045
        assertEquals(1, kill(p, PLAIN, 1, WARDEN, 0.0089).size());         // 0.009
        // Without a player killer nothing drops, even with rolls of 0.
        assertEquals(0, kill(null, PLAIN, 12, DRAGON, 0.0, 0.0).size());
        var drops = kill(p, QI, 12, DRAGON, 0.0015, 0.1499).stream()        // both at their caps
                .filter(s -> s.is(ModItems.CULTIVATION_MANUAL.get())).toList(); // extreme qi essence may drop too
        assertEquals(2, drops.size());
        assertNotNull(Manuals.get(ManualItem.getManualId(drops.get(1))));
        assertTrue(p.messages.contains("A Heavenly Demon Decree falls from the slain!"));

        var data = p.getData(ModAttachments.CULTIVATION.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, drops.get(0));
        // Using the first manual succeeds and makes heavenly_demon_decree the active manual.
        assertEquals(InteractionResult.SUCCESS, drops.get(0).getItem().use(OW, p, InteractionHand.MAIN_HAND).getResult());
        assertEquals("inheritance:heavenly_demon_decree", data.getActiveManual());
        // The second manual gets an unknown id, so using it leaves the active manual unchanged and
        // sends the unknown-manual message.
        ManualItem.setManualId(drops.get(1), ResourceLocation.parse("inheritance:nope"));
        p.setItemInHand(InteractionHand.MAIN_HAND, drops.get(1));
        drops.get(1).getItem().use(OW, p, InteractionHand.MAIN_HAND);
        assertEquals("inheritance:heavenly_demon_decree", data.getActiveManual());
        assertTrue(p.messages.contains("This manual (inheritance:nope) is unknown to the world."));
        H.server.getPlayerList().remove(p);
    }

    /**
     * Quality, risk level and the EnvironmentService label, in that order.
     */
    static List<Object> rate(Level level, BlockPos pos) {
        return List.of(EnvironmentEvaluator.evaluate(level, pos), RiskMeter.compute(level, pos), EnvironmentService.get(level, pos).label());
    }

    @Test
    void environmentAndRiskFollowBiomeNodesAndVeins() {
        BlockPos plain = new BlockPos(350000, 64, 0), desert = plain.offset(0, 0, 200), qi = plain.offset(0, 0, 400), vein = plain.offset(0, 0, 600);
        biome(OW, desert, "desert");
        biome(OW, qi, "inheritance:extreme_qi");
        // Plains rates neutral and caution, desert poor and safe, and extreme qi rich and
        // dangerous.
        assertEquals(List.of(EnvironmentEvaluator.Quality.NEUTRAL, CAUTION, "Neutral (plains)"), rate(OW, plain));
        assertEquals(List.of(POOR, SAFE, "Poor (desert)"), rate(OW, desert));
        assertEquals(List.of(RICH, DANGEROUS, "Rich (extreme_qi)"), rate(OW, qi));
        // An earth node in the desert lifts it to neutral and caution, and node is added to the
        // label.
        addNode(OW, desert, EARTH, "test");
        assertEquals(List.of(EnvironmentEvaluator.Quality.NEUTRAL, CAUTION, "Neutral (desert, node)"), rate(OW, desert));
        assertEquals("Poor (desert)", EnvironmentService.get(new ClientLevel(OW), desert).label()); // the client sees the biome only
        removeNode(OW, desert);
        // A tier 12 cluster 30 blocks below counts in full because influence is horizontal, so the
        // spot rates rich and dangerous with vein 12.0 in its label.
        DragonVeinRegistry.get(OW).addCluster(vein.below(30), Element.FIRE, 12);
        assertEquals(List.of(RICH, DANGEROUS, "Rich (plains, vein 12.0)"), rate(OW, vein));
    }
}
