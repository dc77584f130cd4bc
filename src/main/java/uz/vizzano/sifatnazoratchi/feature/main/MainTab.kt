/*
 * Lists the main screen's five sections in display order, each with a string key, an Uzbek label
 * and a Lucide icon. fromKey maps a stored key back to its section and falls back to Home for any
 * unknown key.
 */
package uz.vizzano.sifatnazoratchi.feature.main

import androidx.compose.ui.graphics.vector.ImageVector
import com.composables.icons.lucide.House
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.MessageSquare
import com.composables.icons.lucide.Star
import com.composables.icons.lucide.TriangleAlert
import com.composables.icons.lucide.User

/** Asosiy ekran bo‘limlari. */
enum class MainTab(val key: String, val label: String, val icon: ImageVector) {
    Home("home", "Asosiy", Lucide.House),
    Defects("defects", "Braklar", Lucide.TriangleAlert),
    Chat("chat", "Chat", Lucide.MessageSquare),
    Rating("rating", "Reyting", Lucide.Star),
    Profile("profile", "Profil", Lucide.User),
    ;

    /**
     * Matching is exact and case-sensitive, so "Chat" finds no entry and yields Home.
     */
    companion object {
        /** Kalit bo‘yicha mos keluvchi bo‘limni topadi; topilmasa — asosiy. */
        fun fromKey(key: String): MainTab = entries.firstOrNull { it.key == key } ?: Home
    }
}
