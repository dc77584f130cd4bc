/*
 * Two UI tests for profiles reached from chats. The first grows group chat 1 to nine members so
 * its member list offers search. It filters by name, opens a member's profile, then blocks and
 * unblocks that member, checking the server's block list after each step. The second starts with
 * Me already blocking user 4, opens that user's profile from the personal chat header, and
 * unblocks them.
 */
package uz.vizzano.sifatnazoratchi.chat

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.vizzano.sifatnazoratchi.AppHostRule
import uz.vizzano.sifatnazoratchi.MainActivity
import uz.vizzano.sifatnazoratchi.stub.Employee
import uz.vizzano.sifatnazoratchi.stub.User
import uz.vizzano.sifatnazoratchi.waitForGone
import uz.vizzano.sifatnazoratchi.waitForText

@RunWith(RobolectricTestRunner::class)
class MembersAndProfileTest {
    @get:Rule(order = 0) val host = AppHostRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun searchesGroupMembersOpensProfilesAndBlocksAndUnblocks() {
        // Nine members, so the list offers its search.
        host.stored {
            // Employee 9 is put into the employees map, and a user with employeeId 9 is added, so
            // member 9 resolves to that employee.
            @Suppress("UNCHECKED_CAST")
            (employees as MutableMap<Int, Employee>)[9] = Employee(9, "Zarina Nazarova", position = "Tikuvchi", branchId = 1)
            users += User(9, "zarina", employeeId = 9)
            // Together with the seeded members this gives the "9 a'zo" count the header shows
            // below.
            chats.getValue(1).members += listOf(4, 5, 7, 8, 9)
        }
        compose.openChatTab()
        compose.waitForText("Malika Tursunova")
        compose.onNodeWithText("Guruhlar").performClick()
        compose.openChat("OTK bo'limi")
        compose.waitForText("Ertangi smena uchun ro'yxat tayyor.")

        // The clickable node carrying the group name is the header; tapping it opens the member
        // list.
        compose.onNode(hasText("OTK bo'limi") and hasClickAction()).performClick()
        compose.waitForText("9 a'zo")
        compose.onNode(hasSetTextAction() and hasText("Ism yoki lavozim", substring = true)).performTextInput("sardor")
        // Searching "sardor" must drop the added employee 9 from the list.
        compose.waitForGone("Zarina Nazarova", 10_000)
        // Both texts must sit on one merged node, which selects the member row rather than another
        // node showing the name.
        compose.onNode(hasText("Sardor Aliyev") and hasText("Brigadir · Brigada-3")).performClick()
        compose.waitForText("Profil")
        compose.waitForText("Brigadir")

        // Block from the member's profile, then unblock; the menu follows the blocked state, which loads apart.
        compose.onNodeWithContentDescription("Amallar").performClick()
        compose.waitForText("Xodimni bloklash")
        compose.onNodeWithText("Xodimni bloklash").performClick()
        compose.waitForText("Xodim bloklansinmi?")
        compose.onNodeWithText("Bloklash").performClick()
        // The block list must be exactly one pair, Me blocking user 6. A second block, or a block
        // of anyone else, fails the check.
        compose.waitUntil(10_000) { host.stored { blocks.map { it.blocker to it.blocked } } == listOf(Me to 6) }
        compose.onNodeWithContentDescription("Amallar").performClick()
        compose.waitForText("Blokdan chiqarish")
        compose.onNodeWithText("Blokdan chiqarish").performClick()
        compose.waitForText("Blokdan chiqarilsinmi?")
        compose.onNodeWithText("Chiqarish").performClick()
        compose.waitUntil(10_000) { host.stored { blocks.isEmpty() } }
    }

    @Test
    fun opensTheOtherPersonsProfileFromAPersonalChat() {
        // The block exists before the app starts, so the profile's blocked state loads as set and
        // the menu offers the unblock entry.
        host.stored { blocks += uz.vizzano.sifatnazoratchi.stub.Block(Me, 4, now()) }
        compose.openChatTab()
        compose.openChat("Malika Tursunova")
        compose.waitForText("To'g'irlab qo'ydim, tekshirib bering.")
        compose.onNode(hasText("Malika Tursunova") and hasClickAction()).performClick()
        compose.waitForText("Tikuv sexi")
        compose.waitForText("Tikuvchi")
        // A blocked contact's menu offers the unblock once the blocked state has loaded.
        compose.onNodeWithContentDescription("Amallar").performClick()
        compose.waitForText("Blokdan chiqarish")
        compose.onNodeWithText("Blokdan chiqarish").performClick()
        compose.waitForText("Blokdan chiqarilsinmi?")
        compose.onNodeWithText("Chiqarish").performClick()
        compose.waitUntil(10_000) { host.stored { blocks.isEmpty() } }
    }
}
