/*
 * Registers three player attachment types under the "inheritance" namespace. Each is built from
 * its data class's no-argument constructor, saved through that class's NBT methods and carried
 * over to the respawned player. The holders resolve only after register(modBus) has attached the
 * deferred register to the mod event bus, so get() on them must wait until registration has run.
 */
package com.syrobex.inheritance.registry;

import com.syrobex.inheritance.cultivation.data.CultivationData;
import com.syrobex.inheritance.cultivation.data.DaoLawData;
import com.syrobex.inheritance.providence.data.ProvidenceData;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Player attachments: saved with the player and copied to the new body on death. */
public final class ModAttachments {
    private ModAttachments() {}

    /**
     * The namespace here prefixes every attachment id, e.g. the providence type becomes
     * inheritance:providence.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "inheritance");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CultivationData>> CULTIVATION =
            ATTACHMENTS.register("cultivation", () -> AttachmentType.serializable(CultivationData::new).copyOnDeath().build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<DaoLawData>> DAO_LAW =
            ATTACHMENTS.register("dao_law", () -> AttachmentType.serializable(DaoLawData::new).copyOnDeath().build());
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ProvidenceData>> PROVIDENCE =
            ATTACHMENTS.register("providence", () -> AttachmentType.serializable(ProvidenceData::new).copyOnDeath().build());

    /**
     * Must be called during mod construction with the mod bus; until then CULTIVATION, DAO_LAW and
     * PROVIDENCE hold no value.
     */
    public static void register(IEventBus modBus) { ATTACHMENTS.register(modBus); }
}
