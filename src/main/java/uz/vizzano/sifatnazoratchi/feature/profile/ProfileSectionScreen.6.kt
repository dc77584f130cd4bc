package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing
import uz.vizzano.sifatnazoratchi.ui.theme.Typo

// Lazy list content of the settings section: the account card, the history tabs,
// and the salary or group change items of the selected tab.
@Composable
private fun SettingsSection(
    tab: HistoryTab,
    profile: Profile,
    onTabSelect: (HistoryTab) -> Unit,
) {
    LazyColumn {
                            // Keys across the whole list must be unique, so a change id equal to
                            // "account", "tabs" or a placeholder key would collide.
                            item("account") {
                                AppCard {
                                    InfoRow("Login", profile.username)
                                    Spacer(Modifier.height(Spacing.s3))
                                    HorizontalDivider(color = Palette.borderSubtle)
                                    Spacer(Modifier.height(Spacing.s3))
                                    // A missing phone shows a dash, so the row stays in place.
                                    InfoRow("Telefon", profile.phone ?: "—")
                                    Spacer(Modifier.height(Spacing.s3))
                                    HorizontalDivider(color = Palette.borderSubtle)
                                    Spacer(Modifier.height(Spacing.s3))
                                    InfoRow("To'lov turi", profile.paymentType.label)
                                    // Each optional row adds its own spacer and divider before
                                    // itself, so a hidden row leaves no stray divider at the
                                    // card's end.
                                    if (profile.salaryVisible) {
                                        Spacer(Modifier.height(Spacing.s3))
                                        HorizontalDivider(color = Palette.borderSubtle)
                                        Spacer(Modifier.height(Spacing.s3))
                                        // The balance appears only when salaryVisible is set.
                                        InfoRow("Balans", "${formatSom(profile.balance)} so'm")
                                    }
                                    // Nazoratchida bo'lim bo'lmasligi mumkin — shunday bo'lsa qator ko'rinmaydi.
                                    profile.department?.let { dept ->
                                        Spacer(Modifier.height(Spacing.s3))
                                        HorizontalDivider(color = Palette.borderSubtle)
                                        Spacer(Modifier.height(Spacing.s3))
                                        InfoRow("Bo'lim", dept)
                                    }
                                }
                            }

                            item("tabs") {
                                HistoryTabs(tab, onTabSelect)
                            }

                            // Only the selected tab's branch adds items, so salary and department
                            // change ids never share the list; ids within one history must still
                            // be unique, because LazyColumn rejects duplicate keys.
                            when (tab) {
                                HistoryTab.Salary -> {
                                    // An empty salary history gets one placeholder item instead of
                                    // leaving blank space under the tabs.
                                    if (profile.salaryChanges.isEmpty()) {
                                        item("no-salary") {
                                            Text(
                                                "Maosh tarixida hozircha o'zgarish yo'q.",
                                                style = Typo.bodyMedium,
                                                color = Palette.textSecondary,
                                            )
                                        }
                                    } else {
                                        // Keying by id ties each row's state to its change rather
                                        // than to its position when the history updates.
                                        items(
                                            profile.salaryChanges,
                                            key = { it.id },
                                        ) { change ->
                                            SalaryChangeRow(change)
                                        }
                                    }
                                }
                                HistoryTab.Groups -> {
                                    // An empty group history gets its own placeholder, with a key
                                    // distinct from the salary one.
                                    if (profile.departmentChanges.isEmpty()) {
                                        item("no-groups") {
                                            Text(
                                                "Guruh tarixi hozircha bo'sh.",
                                                style = Typo.bodyMedium,
                                                color = Palette.textSecondary,
                                            )
                                        }
                                    } else {
                                        items(
                                            profile.departmentChanges,
                                            key = { it.id },
                                        ) { change ->
                                            DepartmentChangeRow(change)
                                        }
                                    }
                                }
                            }
    }
}
