/*
 * Keeps appended components in a list and joins them only at build(): text, localize and append
 * add one entry each, line() adds a newline and then the current prefix, and hover and click
 * replace the last entry with a restyled copy. Localizations, prefix and sender are set through
 * fluent setters that return the same builder.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.message;

import cn.alravio.msh.libs.afn.commons.localizations.ILocalizations;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.TextColor;
import org.bukkit.command.CommandSender;

/**
 * Builds one TextComponent from text, coloured or not, and lines: each line() starts a new line
 * with the line prefix. hover and click apply to the part appended last.
 */
public class MessageBuilder {
    private final List<Component> parts = new ArrayList<>();
    private ILocalizations localizations;
    private ComponentLike linePrefix = Component.empty();
    private CommandSender sender;

    public MessageBuilder() {}

    public MessageBuilder(ILocalizations localizations, ComponentLike linePrefix, CommandSender sender) {
        localizations(localizations).linePrefix(linePrefix).sender(sender);
    }

    public MessageBuilder localizations(ILocalizations localizations) {
        this.localizations = localizations;
        return this;
    }

    public MessageBuilder linePrefix(ComponentLike linePrefix) {
        // Null becomes an empty component, so line() never appends null.
        this.linePrefix = linePrefix == null ? Component.empty() : linePrefix;
        return this;
    }

    public MessageBuilder sender(CommandSender sender) {
        this.sender = sender;
        return this;
    }

    public ILocalizations getLocalizations() { return localizations; }

    public ComponentLike getLinePrefix() { return linePrefix; }

    public CommandSender getSender() { return sender; }

    public MessageBuilder text(String text) {
        return append(Component.text(text));
    }

    public MessageBuilder text(String text, Color color) {
        // Only red, green and blue are taken, so an AWT alpha is dropped; new Color(255, 128, 0)
        // gives #FF8000.
        return append(Component.text(text, TextColor.color(color.getRed(), color.getGreen(), color.getBlue())));
    }

    public MessageBuilder line() {
        parts.add(Component.newline());
        // The prefix is read at each call, so changing it later affects later lines only.
        return append(linePrefix);
    }

    public MessageBuilder append(ComponentLike component) {
        parts.add(component.asComponent());
        return this;
    }

    /** The text that the localizations give the key with these parameters; the key itself without localizations. */
    public MessageBuilder localize(String key, Map<String, ?> parameters) {
        return text(localizations == null ? key : localizations.localize(key, parameters));
    }

    public MessageBuilder hover(HoverEvent<?> event) {
        // Components are immutable, so the last entry is swapped for a copy that carries the
        // event; on an empty builder nothing happens. After line() the last entry is the prefix,
        // not the newline.
        if (!parts.isEmpty()) parts.add(parts.remove(parts.size() - 1).hoverEvent(event));
        return this;
    }

    public MessageBuilder click(ClickEvent event) {
        if (!parts.isEmpty()) parts.add(parts.remove(parts.size() - 1).clickEvent(event));
        return this;
    }

    public TextComponent build() {
        // Entries become children of one unstyled empty text, each keeping its own style; the list
        // is not cleared, so building again includes later appends.
        return Component.text().append(parts).build();
    }
}
