// Stand-in for the host class net.neoforged.neoforge.attachment.AttachmentType: only the members this project calls.
package net.neoforged.neoforge.attachment;

public class AttachmentType<T> {
}
