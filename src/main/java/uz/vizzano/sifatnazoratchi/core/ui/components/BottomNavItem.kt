/*
 * Describes one bottom navigation entry, which may carry an avatar URL besides its vector icon.
 */
package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val key: String,
    val label: String,
    val icon: ImageVector,
    /** Optional avatar image URL. */
    val avatarUrl: String? = null,
)
