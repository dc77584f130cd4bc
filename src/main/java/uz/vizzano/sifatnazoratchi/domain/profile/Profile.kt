/*
 * Immutable snapshot of one employee's profile: identity and contact details, pay figures, and the
 * work, attendance, advance, department-change and salary-change histories, each held as a
 * read-only list.
 */
package uz.vizzano.sifatnazoratchi.domain.profile

/**
 * Only phone, department, avatar, position and duty may be null; every list is non-null, so a
 * missing history is an empty list.
 */
data class Profile(
    val employeeId:         Int,
    val name:               String,
    val username:           String,
    val phone:              String?,
    val department:         String?,
    val avatarUrl:          String?,
    val position:           String?,
    val duty:               String?,
    val paymentType:        PaymentType,
    val balance:            Double,
    val salary:             Double,
    val salaryVisible:      Boolean,
    val coefficient:        Coefficient,
    val works:              List<WorkLog>,
    val attendance:         List<AttendanceDay>,
    val advances:           List<Advance>,
    val departmentChanges:  List<DepartmentChange>,
    val salaryChanges:      List<SalaryChange>,
)
