/*
 * Chainable DSL additions to MessageBuilder, each returning the receiver. Nested blocks run on a
 * fresh child builder that shares the parent's localizations, line prefix and sender, and the
 * child is appended only after its block has finished.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.bukkit.message.MessageBuilder

import org.bukkit.permissions.Permission

/**
 * The pairs become a map, so a repeated key keeps only its last value.
 */
fun MessageBuilder.localize(key: String, vararg p: Pair<String, Any?>): MessageBuilder =
    localize(key, p.toMap())

fun MessageBuilder.hover(block: HoverBuilder.() -> Unit): MessageBuilder =
    also { hover(HoverBuilder().also(block).build()) }

fun MessageBuilder.click(block: ClickBuilder.() -> Unit): MessageBuilder =
    also { click(ClickBuilder().also(block).build()) }

fun MessageBuilder.append(builder: MessageBuilder): MessageBuilder =
    also { append(builder.build()) }

fun MessageBuilder.sub(block: MessageBuilder.() -> Unit): MessageBuilder =
    also { MessageBuilder(localizations, linePrefix, sender).also(block).also { append(it) } }

fun MessageBuilder.permission(permission: String, block: MessageBuilder.() -> Unit)
    = also {
        // Without the permission, nothing from the block is built or appended.
        if (sender.hasPermission(permission)) {
                MessageBuilder(localizations, linePrefix, sender).also(block).also { append(it) }
            }
    }

fun MessageBuilder.permission(permission: Permission, block: MessageBuilder.() -> Unit)
    = also {
        if (sender.hasPermission(permission)) {
            MessageBuilder(localizations, linePrefix, sender).also(block).also { append(it) }
        }
    }
