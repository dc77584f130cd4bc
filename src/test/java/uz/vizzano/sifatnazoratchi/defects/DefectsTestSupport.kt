/*
 * Helpers shared by the defect tests: seeding a pending defect into the stub server state, opening
 * the Defects tab after login, and a matcher for the list.
 */
package uz.vizzano.sifatnazoratchi.defects

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import uz.vizzano.sifatnazoratchi.AppComposeRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.stub.Defect
import uz.vizzano.sifatnazoratchi.stub.StubState
import uz.vizzano.sifatnazoratchi.waitForText

/** Adds a pending defect of order #2451, stage "Yoqa tikish", against Malika; [at] is a seed time. */
fun StubState.addPendingDefect(description: String, at: String): Defect = synchronized(this) {
    // Runs under the state's monitor, so nextId() and addDefect happen as one step even while the
    // server is reading the state.
    Defect(nextId(), orderId = 101, tarificationId = 11, employeeId = 4, createdBy = 1, description = description, at = moment(at))
        .also { addDefect(it) }
}

/** Logs in, opens the Defects tab and waits for its first card (the newest seeded defect). */
fun AppComposeRule<MainActivity>.openDefects() {
    logIn()
    onNodeWithContentDescription("Braklar").performClick()
    waitForText("Zamok oxirigacha yopilmaydi")
}

/**
 * Finds the list as the node that offers scroll-to-index. The tests rely on it being the only such
 * node on screen.
 */
val defectList = hasScrollToIndexAction()
