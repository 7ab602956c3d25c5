/*
 * Provides the pkg command, which installs, lists and updates packages through Msh.packageManager.
 * exec matches the first argument case-insensitively and checks the argument count, then hands off
 * to install, list or update. No arguments, or an unknown first word, prints help. install and
 * update do their work on Msh.executor and report progress and failures to the sender through
 * callbacks. list answers directly on the calling thread. tab offers subcommand names, installed
 * package names for update, and source names for install.
 */
package cn.alravio.msh.commands

import cn.alravio.msh.Msh
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.BaseCommand
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.commandSuggestion
import cn.alravio.msh.libs.afn.commons.bukkit.kotlin.message
import cn.alravio.msh.pkg.PackageSource
import java.awt.Color
import org.bukkit.command.CommandSender

object PkgCommand : BaseCommand("pkg") {
    init {
        setPermission(PERM_CMD_PKG.name)
    }

    override fun exec(sender: CommandSender, vararg args: String) {
        if (args.isEmpty()) return help(sender)

        when (args[0].lowercase()) {
            "install" -> {
                // Exactly three arguments are required, so 'pkg install foo' shows this usage line
                // instead of falling back to a default source.
                if (args.size != 3) {
                    sender.sendMessage(Msh.ctx.message {
                        line().text("Usage: pkg install <name> <modrinth|hangar>")
                    })
                    return
                }

                // args.size is 3 here, so getOrNull(2) yields the typed source string and
                // install's default parameter value is not used.
                install(sender, args[1], args.getOrNull(2))
            }

            "list" -> list(sender)

            "update" -> {
                // Extra words, as in 'pkg update a b', are rejected rather than ignored.
                if (args.size != 2) {
                    sender.sendMessage(Msh.ctx.message {
                        line().text("Usage: pkg update <name>")
                    })
                    return
                }

                update(sender, args[1])
            }

            else -> help(sender)
        }
    }

    override fun tab(sender: CommandSender, vararg args: String): List<String> = commandSuggestion {
        when (args.size) {
            // The partial word typed so far is passed to add along with the candidates.
            1 -> add(args[0], "install", "list", "update")
            2 -> {
                when (args[0].lowercase()) {
                    "update" -> {
                        // Offers the name of every package returned by installed(); a second word
                        // after any other subcommand, including install, gets no suggestions.
                        add(args[1], *(Msh.packageManager.installed().map { it.name }).toTypedArray())
                    }
                }
            }
            3 -> {
                if (args[0].equals("install", true)) {
                    // The third word is only completed for install; 'build' is offered here and
                    // dispatched to the compile installer below.
                    add(args[2], "modrinth", "hangar", "build")
                }
            }
        }
    }

    private fun help(sender: CommandSender) {
        sender.sendMessage(Msh.ctx.message {
            text("Usage: ")
                .line()
                .text("pkg install <name>         ")
                .text("- Install a package", Color.GRAY)
                .line()
                .text("pkg list                   ")
                .text("- List installed packages", Color.GRAY)
                .line()
                .text("pkg update <name>          ")
                .text("- Update a package", Color.GRAY)
        })
    }

    private fun install(sender: CommandSender, name: String, source: String? = "modrinth") {
        // The work runs as a task on Msh.executor, so exec returns at once and every reply reaches
        // the sender from that task.
        Msh.executor.execute {
            try {
                // A name the package manager already knows stops the install before any source is
                // contacted.
                val exist = Msh.packageManager.findByName(name)
                if (exist != null) {
                    sender.sendMessage(Msh.ctx.message().text("Package already installed").build())
                    return@execute
                }

                // Set by an installer's failure callback, so a failure is not reported as completed.
                var failed = false
                // The source is matched case-insensitively, so 'Hangar' and 'HANGAR' both select
                // Hangar; a null source falls back to modrinth.
                when (source?.lowercase() ?: "modrinth") {
                    "hangar" -> {
                        Msh.packageManager.hangar.install(
                            name,
                            { sender.sendMessage(Msh.ctx.message { text(it) }) },
                            { stage, info, thr ->
                                failed = true
                                // The failure callback receives a stage, a message and an optional
                                // throwable; the throwable is logged at info level only when it is
                                // present.
                                sender.sendMessage(Msh.ctx.message { text("Failed at $stage: $info") })
                                thr?.run {
                                    Msh.plugin.slF4JLogger.info("Package installation error", this)
                                }
                            }
                        )
                    }
                    "modrinth" -> {
                        // Modrinth progress text is prefixed with 'Executing:', while Hangar and
                        // build progress text is sent unchanged.
                        Msh.packageManager.modrinth.installPackage(
                                name,
                                { sender.sendMessage(Msh.ctx.message { text("Executing: $it") }) },
                                { stage, info, thr ->
                                    failed = true
                                    sender.sendMessage(Msh.ctx.message { text("Failed at $stage: $info") })
                                    thr?.run {
                                        Msh.plugin.slF4JLogger.info("Package installation error", this)
                                    }
                                }
                            )
                    }
                    "build" -> {
                        // 'build' uses the compile installer, with the same progress and failure
                        // handling as Hangar.
                        Msh.packageManager.compile.install(
                            name,
                            { sender.sendMessage(Msh.ctx.message { text(it) }) },
                            { stage, info, thr ->
                                failed = true
                                sender.sendMessage(Msh.ctx.message { text("Failed at $stage: $info") })
                                thr?.run {
                                    Msh.plugin.slF4JLogger.info("Package installation error", this)
                                }
                            }
                        )
                    }
                    else -> {
                        // An unknown source ends the task here, so no completion message follows.
                        sender.sendMessage(Msh.ctx.message { text("Unsupported installation source") })
                        return@execute
                    }
                }

                // Reached only when the installer call returns without throwing or reporting a failure.
                if (!failed) sender.sendMessage(Msh.ctx.message {
                    text("Installation completed, restart your server to apply")
                })
            } catch (t: Throwable) {
                // Exceptions are shown to the sender through their toString and are not logged,
                // unlike failures passed to the callbacks.
                sender.sendMessage(Msh.ctx.message { text("Error: $t") })
            }
        }
    }

    private fun list(sender: CommandSender) {
        // Runs on the calling thread, unlike install and update. For installed packages a and b,
        // the reply reads 'Installed packages (2): ', then a new line, then 'a, b'.
        val installed = Msh.packageManager.installed()
        sender.sendMessage(Msh.ctx.message {
            text("Installed packages (").text(installed.size.toString(), Color.GREEN).text("): ").line()
            installed.forEachIndexed { i, d ->
                if (i != 0)
                    text(", ", Color.GRAY)
                text(d.name)
            }
        })
    }

    private fun update(sender: CommandSender, name: String) {
        // Runs on Msh.executor like install; the record returned by findByName decides which
        // source's updater is used.
        Msh.executor.execute {
            try {
                val data = Msh.packageManager.findByName(name)
                // Only packages the package manager knows can be updated; any other name gets the
                // not-installed message.
                if (data == null) {
                    sender.sendMessage(Msh.ctx.message { text("Package not installed by Msh") })
                    return@execute
                }

                // Set by a failure callback, or when Hangar reports that nothing was updated.
                var failed = false
                // Dispatch uses the source stored with the package, not a user argument.
                when (data.source) {
                    PackageSource.MODRINTH -> {
                        Msh.packageManager.modrinth.update(
                            data,
                            { sender.sendMessage(Msh.ctx.message { text("Executing: $it") }) },
                            { stage, info, thr ->
                                failed = true
                                sender.sendMessage(Msh.ctx.message { text("Failed at $stage: $info") })
                                thr?.run {
                                    Msh.plugin.slF4JLogger.info("Package updating error", this)
                                }
                            }
                        )
                    }
                    PackageSource.HANGAR -> {
                        // The Hangar updater's Boolean result decides success: a false result sets
                        // failed, while its failure callback only reports and logs without
                        // touching failed.
                        failed = !Msh.packageManager.hangar.update(
                            data,
                            { sender.sendMessage(Msh.ctx.message { text(it) }) },
                            { stage, info, thr ->
                                sender.sendMessage(Msh.ctx.message { text("Failed at $stage: $info") })
                                thr?.run {
                                    Msh.plugin.slF4JLogger.info("Package updating error", this)
                                }
                            }
                        )
                    }
                    else -> {
                        // Sources other than Modrinth and Hangar are refused, and the task ends
                        // without a completion message.
                        sender.sendMessage(Msh.ctx.message { text("Unsupported installation source") })
                        return@execute
                    }
                }

                // Sent only when the updater returned without throwing and failed stayed false.
                if (!failed) sender.sendMessage(Msh.ctx.message { text("Package update completed, restart your server to apply") })
            } catch (t: Throwable) {
                sender.sendMessage(Msh.ctx.message { text("Error: $t") })
            }
        }
    }
}
