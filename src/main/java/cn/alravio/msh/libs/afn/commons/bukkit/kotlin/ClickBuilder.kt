/*
 * Collects at most one Adventure click action. Every setter overwrites the previous one, so the
 * last call wins, and build returns null when no setter was called.
 */
package cn.alravio.msh.libs.afn.commons.bukkit.kotlin

import java.net.MalformedURLException
import java.net.URL

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.event.ClickEvent

class ClickBuilder {
    private var event: ClickEvent? = null

    fun url(url: URL) {
        event = ClickEvent.openUrl(url)
    }

    /**
     * The string is parsed before anything is stored, so a malformed URL throws and leaves the
     * current event unchanged.
     */
    @Throws(MalformedURLException::class)
    fun url(url: String) {
        url(URL(url))
    }

    fun file(file: String) {
        event = ClickEvent.openFile(file)
    }

    fun run(command: String) {
        event = ClickEvent.runCommand(command)
    }

    fun suggest(command: String) {
        event = ClickEvent.suggestCommand(command)
    }

    fun copy(text: String) {
        event = ClickEvent.copyToClipboard(text)
    }

    fun callback(callback: (Audience) -> Unit) {
        event = ClickEvent.callback(callback)
    }

    fun custom(event: ClickEvent) {
        this.event = event
    }

    fun build(): ClickEvent? = event
}
