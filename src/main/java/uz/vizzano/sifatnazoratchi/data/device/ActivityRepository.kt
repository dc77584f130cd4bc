package uz.vizzano.sifatnazoratchi.data.device

import java.time.LocalDate

import uz.vizzano.sifatnazoratchi.domain.activity.ActivityResult
import uz.vizzano.sifatnazoratchi.domain.activity.BodyWeight

/** Telefon aktivligi va tana og‘irligi. */
interface ActivityRepository {
    /** Profil harakatlanish ko‘rsatkichlari, [from]–[to] kunlik oraliqda. */
    suspend fun activity(from: LocalDate, to: LocalDate): ActivityResult

    /** Saqlangan tana og‘irligi, yoki yo‘q. */
    fun weight(): BodyWeight?

    /** Tana og‘irligini saqlash; null bo‘lsa — o‘chirish (qiymat kiritilmagan). */
    fun saveWeight(weight: BodyWeight?)
}
