/*
 * On the server, using the item looks up the formation core stored at exactly the player's block
 * position. It then sends that player a snapshot holding the core's formation id, the formation
 * environment bonus at that spot, and the dome radius of its formation.
 */
package com.syrobex.inheritance.formations;

import com.syrobex.inheritance.environment.EnvironmentService;
import com.syrobex.inheritance.network.packets.FormationCoreSnapshotS2C;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** A formation core: used, it opens the screen of the core where the player stands, with the core's snapshot. */
public class FormationCoreItem extends Item {
    public FormationCoreItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> use(@Nonnull Level level, @Nonnull Player player, @Nonnull InteractionHand hand) {
        // The client does nothing here but still reports success below.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            BlockPos pos = sp.blockPosition();
            // Null when no core is stored at this exact position; the snapshot then carries id ""
            // and radius 0.
            FormationCores.Core core = FormationCores.get(sp.serverLevel()).core(pos);
            Formations.Formation f = FormationCores.formationOf(core);
            PacketDistributor.sendToPlayer(sp, new FormationCoreSnapshotS2C(pos, core == null ? "" : core.formationId(),
                    EnvironmentService.getFormationEnvBonus(level, pos), f == null ? 0 : f.radius()));
        }
        // Reports success on both sides, returning the held stack unchanged.
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
