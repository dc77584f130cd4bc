/*
 * Either a loaded Profile or a WorkError; because the interface is sealed, a when over it needs no
 * else branch.
 */
package uz.vizzano.sifatnazoratchi.domain.profile

import uz.vizzano.sifatnazoratchi.domain.work.WorkError

sealed interface ProfileResult {
    data class Success(val profile: Profile) : ProfileResult
    data class Failure(val error: WorkError) : ProfileResult
}
