package cn.alravio.msh.libs.afn.commons.bukkit.messaging;

import java.io.ByteArrayOutputStream;

/** The bytes of one plugin message. */
public class NBukkitByteBuf extends ByteArrayOutputStream {
}
