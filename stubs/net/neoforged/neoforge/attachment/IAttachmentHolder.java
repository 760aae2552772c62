// Stand-in for the host (Minecraft/NeoForge): an object that carries typed data attachments.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
    /** Returns the attached value, creating and attaching the type's default on first read. */
    <T> T getData(AttachmentType<T> type);

    /** Attaches a value and returns the previous one (or null). */
    <T> T setData(AttachmentType<T> type, T value);

}
