package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

// ── Podium ──────────────────────────────────────────────────────────────────

internal data class PodiumStyle(
  val accent: Color,
  val avatarSize: Dp,
  val columnHeight: Dp,
)
