/*
 * Receives SessionEngine's callbacks. The will-methods fire on state transitions and on
 * inhale/exhale switches. updateTimer reports the remaining seconds and level on each coherence
 * tick, and remainingTime reports each countdown second. Callbacks from ticks arrive on timer
 * threads.
 */
package com.brisatix.cca.service

interface SessionEngineDelegate {
    fun willStartCycle(sessionEngine: SessionEngine)
    fun willStartDelay(sessionEngine: SessionEngine)
    fun willResumeDelay(sessionEngine: SessionEngine)
    fun willPauseDelay(sessionEngine: SessionEngine)
    fun willFinishDelay(sessionEngine: SessionEngine)
    fun willStartCoherence(sessionEngine: SessionEngine)
    fun willResumeCoherence(sessionEngine: SessionEngine)
    fun willPauseCoherence(sessionEngine: SessionEngine)
    fun willRestartCycle(sessionEngine: SessionEngine)
    fun willFinishCycle(sessionEngine: SessionEngine)
    fun willStartInhale(sessionEngine: SessionEngine)
    fun willStartExhale(sessionEngine: SessionEngine)
    /**
     * remainingTime here is the session duration minus the elapsed time, so it can go slightly
     * below zero on the last tick.
     */
    fun updateTimer(sessionEngine: SessionEngine, remainingTime: Float, level: Float)
    fun remainingTime(sessionEngine: SessionEngine, remainingTime: Float)
}
