/*
 * Connection states published by RealtimeClient's status flow.
 */
package uz.vizzano.sifatnazoratchi.core.realtime

enum class RealtimeStatus { Idle, Connecting, Connected }
