/*
 * Checks faction types read from JSON and how their thresholds pair with qi rate bonuses. It also
 * checks that points and choices survive a data reload while faction types are rebuilt from
 * shipped files. One temporary faction is put in by hand, and the shipped imperial clan is read
 * after the reload.
 */
package com.syrobex.inheritance.reputation;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class FactionsTest {
    @Test
    void shippedFactionLoadsOnReloadAndActionsMovePointsAndQiBonus() {
        host.Host h = host.Host.start();
        ResourceLocation clan = ResourceLocation.parse("inheritance:imperial_clan"), temp = ResourceLocation.parse("inheritance:temp");
        // There are two thresholds but only one bonus, so only the first threshold carries a
        // bonus; with no display key, the display falls back to the id.
        Factions.put(FactionType.fromJson(temp, JsonParser.parseString("{\"gainActions\":\"pray\",\"thresholds\":[10,20],\"qiRateBonuses\":[0.3]}").getAsJsonObject()));
        assertEquals("inheritance:temp", Factions.get(temp).display());
        UUID u = UUID.randomUUID(), v = UUID.randomUUID();
        Factions.choose(v, temp);
        Factions.applyAction(v, "pray");
        assertEquals(0f, Factions.qiRateBonus(v));   // 5 < 10
        Factions.addPoints(v, temp, 5);
        assertEquals(0.3f, Factions.qiRateBonus(v));
        Factions.addPoints(v, temp, 10);
        assertEquals(0f, Factions.qiRateBonus(v));   // no bonus paired with 20
        h.reloadData();
        assertNull(Factions.get(temp));              // no file defines it
        // The points stay on record even though their faction type is gone.
        assertEquals(20, Factions.points(v, temp));
        assertEquals("Imperial Clan", Factions.get(clan).display());

        Factions.choose(u, ResourceLocation.parse("inheritance:nobody"));
        // Choosing an unknown faction leaves no faction chosen.
        assertNull(Factions.chosen(u));
        Factions.choose(u, clan);
        for (int i = 0; i < 10; i++) Factions.applyAction(u, "slay_demon");
        assertEquals(0.05f, Factions.qiRateBonus(u)); // 50 points
        Factions.applyAction(u, "slay_villager");
        assertEquals(0f, Factions.qiRateBonus(u));
        assertEquals(0, Factions.addPoints(u, ResourceLocation.parse("inheritance:nobody"), 10));
        // addPoints returns the new total, so slay_villager left 100 - 55 = 45 points, below the
        // 50 that gave 0.05.
        assertEquals(100, Factions.addPoints(u, clan, 55));
        assertEquals(0.1f, Factions.qiRateBonus(u));
    }
}
