package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.domain.work.QcStageDetail
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/** Bosqich tanlash paneli. */
@Composable
private fun StagePicker(
  stages: List<QcStageDetail>,
  selectedId: Int?,
  onSelect: (Int) -> Unit,
) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(Radius.xxl))
      .background(Palette.primary50)
      .padding(Spacing.s4),
    verticalArrangement = Arrangement.spacedBy(Spacing.s3),
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      // The icon has no contentDescription because the label beside it already gives the meaning.
      Icon(Lucide.CircleCheck, contentDescription = null, tint = Palette.primary600, modifier = Modifier.size(Sizing.iconMd))
      Spacer(Modifier.width(Spacing.s2))
      Text("OTK turini tanlang", style = AppType.label, color = Palette.textStrong)
    }
    // 3 ustun — har bosqich bitta tap bilan tanlanadi
    val rows = stages.chunked(3)
    // chunked(3) turns 7 stages into rows of 3, 3 and 1. An empty list gives no rows, so only the
    // header appears.
    rows.forEachIndexed { rowIndex, rowItems ->
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.Top,
      ) {
        // number is the 1-based position across the whole grid, not the stage id. For example, row
        // 1, column 2 gives 1*3 + 2 + 1 = 6.
        rowItems.forEachIndexed { columnIndex, detail ->
          val number = rowIndex * 3 + columnIndex + 1
          // A null selectedId leaves every card unselected. If two stages share a tarificationId,
          // both show as selected.
          val selected = selectedId != null && detail.tarificationId == selectedId
          // The callback receives tarificationId, not the displayed number.
          StageCard(
            detail,
            number,
            selected,
            { onSelect(detail.tarificationId) },
            Modifier.weight(1f),
          )
        }
        // songgi qator 3 tadan kam bo'lsa — bo'sh joy to'ldirib, ustunlar bir xil keng qolsin
        repeat(3 - rowItems.size) { Spacer(Modifier.weight(1f)) }
      }
    }
  }
}
