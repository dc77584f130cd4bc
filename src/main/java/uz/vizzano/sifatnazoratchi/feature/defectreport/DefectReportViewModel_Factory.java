/*
 * Builds DefectReportViewModel instances for Dagger. create stores a provider of WorkRepository,
 * and each get call asks that provider for a repository and passes it through newInstance to the
 * view model constructor.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport;

import dagger.internal.Factory;
import dagger.internal.Provider;

import uz.vizzano.sifatnazoratchi.data.work.WorkRepository;

public final class DefectReportViewModel_Factory implements Factory<DefectReportViewModel> {
  private final Provider<WorkRepository> repositoryProvider;

  private DefectReportViewModel_Factory(Provider<WorkRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DefectReportViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static DefectReportViewModel_Factory create(Provider<WorkRepository> repositoryProvider) {
    return new DefectReportViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the view model straight from a repository already in hand, without going through a
   * provider.
   */
  public static DefectReportViewModel newInstance(WorkRepository repository) {
    return new DefectReportViewModel(repository);
  }
}
