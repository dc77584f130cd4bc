package uz.vizzano.sifatnazoratchi.data.work

import java.time.YearMonth
import uz.vizzano.sifatnazoratchi.domain.work.EmployeesResult
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetailResult
import uz.vizzano.sifatnazoratchi.domain.work.SecondCheckResult
import uz.vizzano.sifatnazoratchi.domain.work.WorkResult
import uz.vizzano.sifatnazoratchi.domain.work.WriteResult

/**
 * Results come back as domain result types, so callers never handle Retrofit's Response.
 */
interface WorkRepository {
    suspend fun orders(): WorkResult
    suspend fun orderDetail(orderId: Int): OrderDetailResult
    suspend fun employees(search: String): EmployeesResult
    suspend fun markGood(orderId: Int, stageTarificationId: Int): WriteResult
    suspend fun markFail(
        orderId: Int,
        stageTarificationId: Int,
        employeeId: Int,
        description: String,
        imageJpeg: ByteArray,
    ): WriteResult
    /**
     * Queries a whole month; no day or range is passed.
     */
    suspend fun secondChecks(month: YearMonth): SecondCheckResult
}
