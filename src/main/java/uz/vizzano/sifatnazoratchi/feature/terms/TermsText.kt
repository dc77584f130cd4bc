/*
 * Holds the terms-of-use and technology-list content as compile-time constants and immutable lists
 * of Uzbek-language text, with no logic of its own. The string constants and the two top-level
 * lists are plain values that can be read in any order, and nothing here is mutable state.
 * Sections pairs each heading with optional paragraphs and bullets through TermsSection, and
 * Technologies groups name-description pairs under headings through TechGroup. Because all text is
 * compiled in, a change to any wording only reaches users with a new build.
 */
package uz.vizzano.sifatnazoratchi.feature.terms

/** Terms of use text and the list of technologies the app is built with. */
const val AppName = "SifatNazoratchi"
/**
 * This is a plain string, not a parsed date value, and nothing here keeps it in step with the text
 * below, so it has to be updated by hand whenever Intro or Sections change.
 */
const val LastUpdated = "24.09.2026"

/**
 * The $AppName template is resolved at compile time, which Kotlin allows in a const val only
 * because AppName is itself const; turning AppName into a plain val would stop this line from
 * compiling. The + joins across the four literals are folded into one constant string as well.
 */
const val Intro =
    "$AppName — Atlasline tikuv tsexining sifat nazoratchilari uchun ichki ish ilovasi. " +
        "Unda mahsulot tekshiruvi, braklarni qayd etish, 2-chi tekshiruv, buyurtmalar, davomat, " +
        "avans, reyting va xodimlar o'rtasidagi chat jamlangan. Ilovaga kirish orqali siz quyidagi " +
        "shartlarni o'qib chiqqaningizni va ularga rozi ekaningizni tasdiqlaysiz."

/**
 * This is a standalone constant with no link to any section title, so renaming the page means
 * editing only this value.
 */
const val TermsTitle = "Foydalanish shartlari"
/**
 * The text ends with a colon, so it reads as a lead-in to the Technologies list; keep that pairing
 * intact if either one is reworded.
 */
const val TechIntro = "Ilova zamonaviy Android texnologiyalari asosida native tarzda yozilgan. Asosiy qismlar:"

/**
 * Twelve sections whose numbers are typed into the title strings rather than computed from list
 * position, so inserting, removing or reordering an entry means renumbering every later title by
 * hand. The title is passed positionally while paragraphs and bullets are named and optional:
 * sections 1, 11 and 12 give only paragraphs, 3 and 5 give both, and the rest give only bullets,
 * relying on TermsSection's defaults for whatever is omitted. Each list item is its own string,
 * and a + inside one item joins its pieces into a single paragraph or bullet rather than several.
 */
val Sections: List<TermsSection> = listOf(
    TermsSection(
        "1. Umumiy qoidalar",
        paragraphs = listOf(
            "Ilova Atlasline kompaniyasi (bundan keyin — Kompaniya) tomonidan faqat o'z xodimlari " +
                "uchun ishlab chiqilgan. U bepul beriladi, ommaviy do'konlarda (Google Play va boshqalar) " +
                "tarqatilmaydi va Kompaniyadan tashqaridagi shaxslar uchun mo'ljallanmagan.",
            "Shartlarga rozi bo'lmasangiz, Ilovadan foydalanmang va bu haqda rahbariyatga xabar bering."
        )
    ),
    TermsSection(
        "2. Hisob va xavfsizlik",
        bullets = listOf(
            "Login va parol Kompaniya tomonidan beriladi. Ularni boshqa shaxsga berish yoki birovning hisobidan kirish taqiqlanadi.",
            "Hisobingiz orqali bajarilgan barcha amallar uchun o'zingiz javobgarsiz.",
            "Telefon yo'qolsa yoki hisobingizdan begona odam foydalanganidan shubhalansangiz, darhol rahbariyatga xabar bering.",
            "Telefondan boshqa xodim ham foydalansa, ishni tugatgach Profil → menyu → «Hisobdan chiqish» ni bosing.",
            "Qoidabuzarlik aniqlanganda Kompaniya hisobni vaqtincha yoki butunlay bloklashi mumkin. Mehnat munosabatlari tugaganda hisob yopiladi."
        )
    ),
    TermsSection(
        "3. Qanday ma'lumotlar yig'iladi",
        paragraphs = listOf("Ilova ishlashi uchun quyidagi ma'lumotlar Kompaniya serveriga yuboriladi va u yerda saqlanadi:"),
        bullets = listOf(
            "Shaxsiy ma'lumotlar: familiya, ism, otasining ismi, telefon raqami, lavozim, bo'lim va profil suratlari.",
            "Ish ma'lumotlari: o'tkazilgan tekshiruvlar, qayd etilgan braklar, buyurtmalar, ish haqi, bonuslar, avans, koeffitsiyent, davomat va reyting.",
            "Brak suratlari: kamera orqali olingan mahsulot suratlari va ularga chizilgan belgilar.",
            "Joylashuv (GPS): davomatni tasdiqlash uchun, shu jumladan Ilova yopiq turganda ham (fon rejimida). Kuzatuv hisobdan chiqilganda to'xtaydi.",
            "Jismoniy faollik: qadamlar soni va o'zingiz kiritgan vazn (ixtiyoriy).",
            "Ilovalardan foydalanish statistikasi: telefondagi qaysi ilova qancha vaqt ishlatilgani. Boshqa ilovalar ichidagi xabarlar, suratlar yoki parollar o'qilmaydi.",
            "Chat va hikoyalar (story): siz yuborgan xabarlar, fayllar, reaksiyalar, shikoyatlar va joylagan hikoyalaringiz.",
            "Texnik ma'lumotlar: bildirishnomalar tokeni va Ilova versiyasi."
        )
    ),
    TermsSection(
        "4. Ma'lumotlardan foydalanish",
        bullets = listOf(
            "Ish haqi, davomat va ish samaradorligini hisoblash.",
            "Mahsulot sifatini nazorat qilish va brak uchun javobgar xodimni aniqlash.",
            "Ish jarayonini tashkil etish va nazorat qilish.",
            "Xodimlar va rahbariyat o'rtasidagi ish muloqoti.",
            "Ma'lumotlar uchinchi shaxslarga sotilmaydi va reklama uchun ishlatilmaydi. Ular faqat qonunda nazarda tutilgan hollarda vakolatli davlat organlariga berilishi mumkin.",
            "Bildirishnomalarni yetkazish uchun Google Firebase xizmatidan foydalaniladi — unga qurilma tokeni va bildirishnoma matni uzatiladi.",
            "Ma'lumotlar O'zbekiston Respublikasining «Shaxsga doir ma'lumotlar to'g'risida»gi Qonuniga muvofiq qayta ishlanadi."
        )
    ),
    TermsSection(
        "5. Telefon ruxsatlari",
        paragraphs = listOf(
            "Har bir ruxsat tizim oynasi orqali so'raladi va uni istalgan payt telefon sozlamalaridan bekor qilish mumkin. " +
                "Ruxsat berilmasa, faqat unga bog'liq funksiya ishlamaydi — qolgan qismi ishlashda davom etadi."
        ),
        bullets = listOf(
            "Bildirishnomalar — yangi xabarlar va ish bo'yicha xabardor qilish.",
            "Kamera — brakni suratga olish.",
            "Joylashuv (fonda ham) — davomat.",
            "Jismoniy faollik — qadamlarni sanash.",
            "Foydalanish statistikasi — ish vaqtida telefon qanday ishlatilganini aniqlash.",
            "Batareya tejashdan chiqarish — tizim fon kuzatuvini to'xtatib qo'ymasligi uchun.",
            "Ilovalarni o'rnatish — Ilova o'zini yangilashi uchun.",
            "Telefon yoqilganda ishga tushish — qayta yoqilgandan keyin kuzatuv o'zi tiklanishi uchun."
        )
    ),
    TermsSection(
        "6. Chat va hikoyalar qoidalari",
        bullets = listOf(
            "Muloqot hurmat doirasida bo'lishi kerak. Haqorat, tahdid, kamsitish, reklama, siyosiy yoki diniy tashviqot va odob-axloqqa zid kontent taqiqlanadi.",
            "Kompaniya sirlari — modellar, narxlar, buyurtmachilar haqidagi ma'lumotlar Kompaniyadan tashqariga tarqatilmaydi.",
            "Noqulay xabar yoki foydalanuvchiga shikoyat yuborishingiz yoki uni bloklashingiz mumkin.",
            "Hikoyangizni kim ko'rgani sizga, siz ko'rgan hikoyalar esa muallifga ko'rinadi.",
            "Qoidaga zid kontent ogohlantirishsiz o'chirilishi mumkin."
        )
    ),
    TermsSection(
        "7. Ish haqi va hisob-kitoblar",
        bullets = listOf(
            "Ilovadagi summalar, koeffitsiyent va reyting ma'lumot uchun ko'rsatiladi. Yakuniy hisob-kitob Kompaniya buxgalteriyasi hujjatlari asosida amalga oshiriladi.",
            "Raqamlarda xato ko'rsangiz, rahbaringiz yoki buxgalteriyaga murojaat qiling."
        )
    ),
    TermsSection(
        "8. Yangilanishlar",
        bullets = listOf(
            "Ilova Kompaniyaning rasmiy yangilash serveridan (Atlasline Update) o'zini avtomatik yangilaydi.",
            "Ilovani faqat shu manbadan o'rnating. Boshqa joydan olingan APK fayl o'zgartirilgan va xavfli bo'lishi mumkin.",
            "Eski versiyada ba'zi funksiyalar ishlamasligi mumkin."
        )
    ),
    TermsSection(
        "9. Taqiqlangan harakatlar",
        bullets = listOf(
            "Joylashuvni soxtalashtirish (Fake GPS va shunga o'xshash dasturlar) yoki qadamlarni sun'iy oshirish.",
            "Ilovani buzish, dekompilyatsiya qilish yoki o'zgartirilgan nusxasini tarqatish.",
            "Serverga avtomatlashtirilgan so'rovlar yuborish yoki himoyani chetlab o'tishga urinish.",
            "Ilovadagi ma'lumotlarni, jumladan skrinshotlarni, Kompaniyadan tashqariga tarqatish."
        )
    ),
    TermsSection(
        "10. Javobgarlikning cheklanishi",
        bullets = listOf(
            "Ilova «boricha» taqdim etiladi. Internet, server yoki telefon nosozligi sababli u vaqtincha ishlamasligi mumkin.",
            "Internet bo'lmaganda yuborilmagan joylashuv ma'lumotlari telefonda saqlanadi va aloqa tiklanganda yuboriladi.",
            "Kompaniya shaxsiy telefoningiz va mobil internet xarajatlari uchun javobgar emas."
        )
    ),
    TermsSection(
        "11. Shartlarning o'zgarishi",
        paragraphs = listOf(
            "Kompaniya ushbu shartlarni o'zgartirishi mumkin. Yangi matn Ilova yangilanishi bilan kuchga kiradi va shu sahifada ko'rinadi. " +
                "Ilovadan foydalanishni davom ettirish yangi shartlarga rozilik hisoblanadi."
        )
    ),
    TermsSection(
        "12. Aloqa",
        paragraphs = listOf(
            "Shartlar yoki ma'lumotlaringiz bo'yicha savollar bo'lsa, bevosita rahbaringizga yoki Kompaniya ma'muriyatiga murojaat qiling. " +
                "O'zingiz haqingizdagi ma'lumotlarni ko'rish, tuzatish yoki o'chirishni so'rash huquqiga egasiz."
        )
    )
)

/**
 * Two literals joined with + still form one constant expression, so this stays a valid const val;
 * adding a template that refers to a non-const value would break compilation.
 */
const val TechLicenses =
    "Ochiq kodli kutubxonalar o'z mualliflarining litsenziyalari (asosan Apache 2.0, Lucide — ISC) " +
        "asosida ishlatiladi. Google va Firebase xizmatlari Google kompaniyasining shartlariga bo'ysunadi."

/**
 * Seven groups, each a heading plus an ordered list of pairs built with the infix to, where first
 * is the technology name and second its Uzbek description. listOf keeps insertion order, so the
 * order written here is the order any reader of the list sees. The entries are static text, not
 * read from the build configuration, so a dependency added to or removed from the build must be
 * reflected here by hand. The same holds for the supported Android version listed in the first
 * group.
 */
val Technologies: List<TechGroup> = listOf(
    TechGroup("Platforma", listOf(
        "Kotlin" to "dasturlash tili",
        "Jetpack Compose" to "foydalanuvchi interfeysi",
        "Material Design 3" to "dizayn tizimi va komponentlar",
        "Android 7.0+" to "qo'llab-quvvatlanadigan tizim versiyalari"
    )),
    TechGroup("Arxitektura", listOf(
        "Hilt (Dagger)" to "bog'liqliklarni boshqarish",
        "Kotlin Coroutines va Flow" to "fon vazifalari va ma'lumot oqimi",
        "Jetpack Lifecycle va ViewModel" to "ekran holatini saqlash",
        "Navigation Compose" to "ekranlar orasida o'tish"
    )),
    TechGroup("Tarmoq", listOf(
        "Retrofit va OkHttp" to "server bilan HTTPS orqali ishlash",
        "kotlinx.serialization" to "JSON ma'lumotlarni o'qish va yozish",
        "Laravel" to "server qismi (REST API)",
        "Laravel Reverb (WebSocket)" to "chatda xabarlarning real vaqtda kelishi"
    )),
    TechGroup("Xavfsizlik va xotira", listOf(
        "AndroidX Security" to "kirish tokenini AES-256 bilan shifrlab saqlash",
        "Jetpack DataStore" to "ilova sozlamalarini saqlash"
    )),
    TechGroup("Media", listOf(
        "Coil" to "rasmlarni yuklash va keshlash",
        "Media3 ExoPlayer" to "video hikoyalarni ijro etish",
        "CameraX" to "brakni ilova ichida suratga olish",
        "ExifInterface" to "suratlar yo'nalishini to'g'rilash"
    )),
    TechGroup("Servislar", listOf(
        "Firebase Cloud Messaging" to "push-bildirishnomalar",
        "Google Play Services Location" to "joylashuvni aniqlash",
        "Android qadam sensori" to "qadamlarni sanash",
        "Android UsageStats" to "ilovalardan foydalanish statistikasi",
        "Atlasline Update (Node.js)" to "Ilovani avtomatik yangilash"
    )),
    TechGroup("Dizayn", listOf(
        "Lucide Icons" to "ikonkalar to'plami",
        "SplashScreen API" to "ochilish ekrani"
    ))
)
