/*
 * MessageBuilder.localize passes a key and named parameters and shows the returned text.
 */
package cn.alravio.msh.libs.afn.commons.localizations;

import java.util.Map;

/** Texts by key, handed in by the plugin that uses the library. */
public interface ILocalizations {
    String localize(String key, Map<String, ?> parameters);
}
