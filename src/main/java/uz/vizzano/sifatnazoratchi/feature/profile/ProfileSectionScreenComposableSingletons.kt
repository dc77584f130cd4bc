/*
 * Keeps ready-made lambdas for lazy list items, each showing one EmptySectionCard with a fixed
 * message. Callers pass in the field that matches the section's empty state.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * These fields are plain vals, created once when the object is first accessed, so every use shares
 * the same lambda instance.
 */
internal object ProfileSectionScreenComposableSingletons {
    val workRecordsEmpty: @Composable LazyItemScope.() -> Unit = {
        EmptySectionCard("Bu oyda ish qaydi yo'q")
    }

    val salaryUnchanged: @Composable LazyItemScope.() -> Unit = {
        EmptySectionCard("Bu oy davomida oyliklar o'zgarmagan")
    }

    val departmentUnchanged: @Composable LazyItemScope.() -> Unit = {
        EmptySectionCard("Bu oy davomida bo'lim o'zgarmagan")
    }

    /**
     * Shows the same text as workRecordsEmpty but is a separate instance; edit both to keep the
     * messages matching.
     */
    val workRecordsEmptyInSection: @Composable LazyItemScope.() -> Unit = {
        EmptySectionCard("Bu oyda ish qaydi yo'q")
    }

    /**
     * This lambda, like the others here, has LazyItemScope as its receiver so it can be passed
     * directly as item content, but nothing in its body uses that scope.
     */
    val attendanceRecordsEmpty: @Composable LazyItemScope.() -> Unit = {
        EmptySectionCard("Bu oyda davomat qaydi yo'q")
    }

    val advanceNotTaken: @Composable LazyItemScope.() -> Unit = {
        EmptySectionCard("Avans olinmagan")
    }
}
