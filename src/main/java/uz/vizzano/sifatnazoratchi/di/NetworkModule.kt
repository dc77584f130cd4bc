package uz.vizzano.sifatnazoratchi.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create
import uz.vizzano.sifatnazoratchi.core.network.ApiBaseUrl
import uz.vizzano.sifatnazoratchi.core.network.AuthTokenInterceptor
import uz.vizzano.sifatnazoratchi.core.realtime.BroadcastAuthApi
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.data.auth.remote.AuthApi
import uz.vizzano.sifatnazoratchi.data.chat.remote.ChatApi
import uz.vizzano.sifatnazoratchi.data.defect.remote.DefectApi
import uz.vizzano.sifatnazoratchi.data.device.remote.DeviceApi
import uz.vizzano.sifatnazoratchi.data.device.remote.StepsApi
import uz.vizzano.sifatnazoratchi.data.profile.remote.ProfileApi
import uz.vizzano.sifatnazoratchi.data.push.remote.PushApi
import uz.vizzano.sifatnazoratchi.data.rating.remote.RatingApi
import uz.vizzano.sifatnazoratchi.data.story.remote.StoryApi
import uz.vizzano.sifatnazoratchi.data.work.remote.WorkApi

/** Tarmoq: bitta Json, Bearer token qo'shadigan OkHttp, [ApiBaseUrl] dagi Retrofit va API'lar. */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** Noma'lum kalitlar e'tiborsiz; null kelgan default'li maydon default qiymatini oladi. */
    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    @Provides
    @Singleton
    fun provideOkHttp(tokenStore: TokenStore): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(AuthTokenInterceptor(tokenStore))
        .build()

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
        .baseUrl(ApiBaseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    @Provides @Singleton fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create()
    @Provides @Singleton fun provideChatApi(retrofit: Retrofit): ChatApi = retrofit.create()
    @Provides @Singleton fun provideProfileApi(retrofit: Retrofit): ProfileApi = retrofit.create()
    @Provides @Singleton fun provideDeviceApi(retrofit: Retrofit): DeviceApi = retrofit.create()
    @Provides @Singleton fun provideBroadcastAuthApi(retrofit: Retrofit): BroadcastAuthApi = retrofit.create()
    @Provides @Singleton fun provideDefectApi(retrofit: Retrofit): DefectApi = retrofit.create()
    @Provides @Singleton fun providePushApi(retrofit: Retrofit): PushApi = retrofit.create()
    @Provides @Singleton fun provideRatingApi(retrofit: Retrofit): RatingApi = retrofit.create()
    @Provides @Singleton fun provideStepsApi(retrofit: Retrofit): StepsApi = retrofit.create()
    @Provides @Singleton fun provideStoryApi(retrofit: Retrofit): StoryApi = retrofit.create()
    @Provides @Singleton fun provideWorkApi(retrofit: Retrofit): WorkApi = retrofit.create()
}
