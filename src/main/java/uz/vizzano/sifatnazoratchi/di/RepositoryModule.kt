package uz.vizzano.sifatnazoratchi.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import uz.vizzano.sifatnazoratchi.data.auth.AuthRepository
import uz.vizzano.sifatnazoratchi.data.auth.AuthRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.defect.DefectRepository
import uz.vizzano.sifatnazoratchi.data.defect.DefectRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.device.ActivityRepository
import uz.vizzano.sifatnazoratchi.data.device.ActivityRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.profile.ProfileRepository
import uz.vizzano.sifatnazoratchi.data.profile.ProfileRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.push.PushRepository
import uz.vizzano.sifatnazoratchi.data.push.PushRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.rating.RatingRepository
import uz.vizzano.sifatnazoratchi.data.rating.RatingRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.story.StoryRepository
import uz.vizzano.sifatnazoratchi.data.story.StoryRepositoryImpl
import uz.vizzano.sifatnazoratchi.data.work.WorkRepository
import uz.vizzano.sifatnazoratchi.data.work.WorkRepositoryImpl

/** Repozitoriy interfeyslarini ularning amalga oshirilishiga bog'laydi (har biri @Singleton). */
@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    @Binds abstract fun bindAuthRepository(impl: AuthRepositoryImpl): AuthRepository
    @Binds abstract fun bindChatRepository(impl: ChatRepositoryImpl): ChatRepository
    @Binds abstract fun bindDefectRepository(impl: DefectRepositoryImpl): DefectRepository
    @Binds abstract fun bindActivityRepository(impl: ActivityRepositoryImpl): ActivityRepository
    @Binds abstract fun bindProfileRepository(impl: ProfileRepositoryImpl): ProfileRepository
    @Binds abstract fun bindPushRepository(impl: PushRepositoryImpl): PushRepository
    @Binds abstract fun bindRatingRepository(impl: RatingRepositoryImpl): RatingRepository
    @Binds abstract fun bindStoryRepository(impl: StoryRepositoryImpl): StoryRepository
    @Binds abstract fun bindWorkRepository(impl: WorkRepositoryImpl): WorkRepository
}
