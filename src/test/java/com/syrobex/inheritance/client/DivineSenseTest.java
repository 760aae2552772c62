/*
 * Drives divine sense on the client through its update packet and counts the outline boxes the
 * level renderer draws after each change. The tests check that listed entities get outlines and
 * that the outlines clear some ticks after the last update. They also check that the range,
 * discarded entities and a wall, when the walls flag is false, each remove entities from what is
 * drawn.
 */
package com.syrobex.inheritance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.inheritance.network.packets.DivineSenseUpdateS2C;

import host.Host;
import java.util.List;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DivineSenseTest {
    static final Host h = Host.start();

    /**
     * Sends one update to the host player; every call here passes 20 as the last argument.
     */
    static void send(boolean walls, double range, List<Integer> ids, int remaining) {
        PacketDistributor.sendToPlayer(h.player, new DivineSenseUpdateS2C(walls, range, ids, remaining, 20));
    }

    /**
     * Counts the boxes from a single level render by taking the difference of the renderer's
     * running LINE_BOXES counter, so boxes from earlier renders are not counted.
     */
    static int boxes() {
        int before = LevelRenderer.LINE_BOXES.get();
        h.renderLevel();
        return LevelRenderer.LINE_BOXES.get() - before;
    }

    static Zombie zombie(double dx) {
        Zombie z = new Zombie(h.player.level());
        z.setPos(h.player.getX() + dx, h.player.getY(), h.player.getZ());
        h.player.level().addFreshEntity(z);
        return z;
    }

    /**
     * Each test starts after an empty update with remaining 0 and 10 ticks, which the first test
     * shows is enough for old outlines to clear.
     */
    @BeforeEach
    void endSense() { send(true, 0, List.of(), 0); h.tick(10); }

    @Test
    void highlightsSentEntitiesAndFadesAfterLastUpdate() {
        Zombie a = zombie(3), b = zombie(4);
        send(true, 0, List.of(a.getId(), b.getId()), 100);
        assertEquals(2, boxes());
        send(true, 0, List.of(), 0);
        h.tick(9);
        assertEquals(2, boxes());
        h.tick(1);
        assertEquals(0, boxes());
        a.discard(); b.discard();
    }

    @Test
    void lifetimeRangeWallsAndDeadEntities() {
        // The discarded zombie's id is still sent, to check that an entity no longer in the level
        // is skipped.
        Zombie near = zombie(3), far = zombie(20), dead = zombie(5);
        dead.discard();
        // With range 10, the zombie 20 blocks away is left out along with the discarded one, so
        // only the near zombie is outlined.
        send(true, 10, List.of(near.getId(), far.getId(), dead.getId()), 0);
        assertEquals(1, boxes());
        h.tick(29);
        assertEquals(1, boxes());
        h.tick(1);
        assertEquals(0, boxes());
        send(true, 0, List.of(near.getId(), far.getId()), 40);
        // The second update lists only the near zombie and replaces the first, so ten ticks later
        // one box is drawn, not two.
        send(true, 0, List.of(near.getId()), 40);
        h.tick(10);
        assertEquals(1, boxes());
        // A stone block at x+2 stands between the player and the zombie at x+3, so with the walls
        // flag false nothing is drawn; removing the block brings the outline back without a new
        // packet.
        BlockPos wall = BlockPos.containing(h.player.getX() + 2, h.player.getY() + 1, h.player.getZ());
        h.player.level().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        send(false, 0, List.of(near.getId()), 40);
        assertEquals(0, boxes());
        h.player.level().removeBlock(wall, false);
        assertEquals(1, boxes());
        near.discard(); far.discard();
    }
}
