/*
 * Maps chat contacts and group members to ContactProfile.
 */
package uz.vizzano.sifatnazoratchi.domain.chat

// === Kontaktlar ===

fun ChatContact.toProfile() =
    ContactProfile(employeeId, userId, name, avatarUrl, position, department)

/**
 * Returns null when the member has no employeeId.
 */
fun GroupMember.toProfile(): ContactProfile? =
    employeeId?.let { ContactProfile(it, userId, name, avatarUrl, position, department) }
