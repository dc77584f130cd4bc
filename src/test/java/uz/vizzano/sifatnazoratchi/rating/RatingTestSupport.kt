/*
 * Fixtures for the rating screen. addPacking appends a work log with a fresh nextId under the
 * state's lock. addLeaders ranks four employees by today's packing quantity: 3000, 2000, 1500,
 * 1000. openRating logs in and taps the rating tab without waiting, so callers wait for a screen
 * text.
 */
package uz.vizzano.sifatnazoratchi.rating

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import uz.vizzano.sifatnazoratchi.AppComposeRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.logIn
import uz.vizzano.sifatnazoratchi.stub.StubState
import uz.vizzano.sifatnazoratchi.stub.WorkLog

/** Logs packing ("Q-017 Qadoqlash", 200 so'm a piece) of order #2440 for [employeeId] on [date]. */
fun StubState.addPacking(employeeId: Int, quantity: Int, date: LocalDate = today) = synchronized(this) {
    workLogs += WorkLog(nextId(), employeeId, date.toString(), 105, 17, quantity)
}

/**
 * Today's leaders, whatever the seed generated for the day: Dilnoza (the signed-in employee),
 * Shavkat, Jasur on the podium, then Sardor at rank 4.
 */
fun StubState.addLeaders() {
    addPacking(1, 3000)
    addPacking(3, 2000)
    addPacking(2, 1500)
    addPacking(6, 1000)
}

fun AppComposeRule<MainActivity>.openRating() {
    logIn()
    onNodeWithContentDescription("Reyting").performClick()
}
