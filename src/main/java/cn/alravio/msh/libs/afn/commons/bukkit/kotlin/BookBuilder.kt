/*
 * Builds a book through Adventure's Book builder, setting nothing on it.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import cn.alravio.msh.libs.afn.commons.localizations.ILocalizations
import net.kyori.adventure.inventory.Book

class BookBuilder(val locale: ILocalizations? = null) {
    fun build(): Book = Book.builder().build()
}
