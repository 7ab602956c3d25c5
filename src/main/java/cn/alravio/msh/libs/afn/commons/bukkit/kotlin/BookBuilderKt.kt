/*
 * DSL entry that applies the block to a BookBuilder made with the optional localizations, then
 * builds the Book.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.localizations.ILocalizations
import net.kyori.adventure.inventory.Book

fun book(locale: ILocalizations? = null, block: BookBuilder.() -> Unit): Book {
    return BookBuilder(locale).apply(block).build()
}
