/*
 * Tracks Google purchase tokens that need verification outside the normal flow, keeping one state
 * per token under a single lock: Active while retrying, Cooldown once the automatic retry budget
 * is spent, and AutoBlocked after a non-retryable error. The process and handoffNormalFailure
 * entry points create or update that state. startVerification asks the coordinator for permission
 * and then calls the injected verify, whose result goes to handleVerificationSuccess or
 * handleVerificationFailure. Every state carries a generation number, and scheduled retries and
 * verify results act only while the state still has the same kind and generation. Calls to verify,
 * consume, the scheduler and Logger are always made after the lock is released.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.utils.Logger

internal class GoogleMissingPurchaseProcessor(
    private val coordinator: GooglePurchaseTokenCoordinator,
    private val verify: (FunnyPayResultInfo, (GoogleVerificationResult) -> Unit) -> Unit,
    private val consume: (String, (Boolean) -> Unit) -> Unit,
    private val retryPolicy: GoogleVerificationRetryPolicy,
    private val scheduler: GoogleVerificationScheduler,
    private val nowMs: () -> Long,
    private val randomFraction: () -> Double,
) {

    /**
     * Guards states and nextGeneration; every read and write of either happens inside
     * synchronized(lock).
     */
    private val lock = Any()
    /**
     * Keyed by the receipt token. A missing entry means the token is untracked. Entries leave on
     * success, on consumeVerified, or when the coordinator refuses an Active attempt.
     */
    private val states = mutableMapOf<String, TokenState>()
    /**
     * Increases by one per new cycle, so the first generation handed out is 1.
     */
    private var nextGeneration = 0L

    /**
     * Uses the AUTO trigger, so it can never spend a Cooldown probe or an AutoBlocked explicit
     * retry.
     */
    fun process(payInfo: FunnyPayResultInfo) {
        process(payInfo, GoogleVerificationTrigger.AUTO)
    }

    fun process(payInfo: FunnyPayResultInfo, trigger: GoogleVerificationTrigger) {
        val token = payInfo.receipt
        // The receipt is the map key, so an empty one cannot be tracked and is dropped.
        if (token.isEmpty()) {
            return
        }

        // Only decides under the lock which attempt to start. startVerification runs after the
        // lock is released because it takes the lock again and then calls verify.
        val attempt = synchronized(lock) {
            when (val state = states[token]) {
                // An untracked token gets a fresh generation and an immediate Active attempt with
                // retry index 0.
                null -> createActiveAttempt(payInfo)
                is TokenState.Active -> {
                    // Coalesce duplicate callbacks onto the single verification owned by Active.
                    states[token] = state.copy(payInfo = payInfo)
                    null
                }

                is TokenState.Cooldown -> processCooldown(state, payInfo, trigger)
                is TokenState.AutoBlocked -> processAutoBlocked(state, payInfo, trigger)
            }
        }
        attempt?.let(::startVerification)
    }

    /**
     * Takes over a token whose normal verification failed:
     * - Non-retryable failures put the token into AutoBlocked, allowing a later explicit retry.
     * - Retryable failures start the Active retry flow.
     */
    fun handoffNormalFailure(payInfo: FunnyPayResultInfo, error: BaseServiceError) {
        val token = payInfo.receipt
        if (token.isEmpty()) return

        var logMessage: String? = null
        // The handoff is only applied when there is no state, to prevent overwriting an existing state.
        val schedule: RetrySchedule? = synchronized(lock) {
            if (states.containsKey(token)) return@synchronized null

            // The generation is taken before the branch, so either new state starts a fresh cycle.
            val generation = newGeneration()
            if (!retryPolicy.isRetryable(error.code)) {
                // Non-retryable failures get no automatic retries.
                states[token] = TokenState.AutoBlocked(
                    payInfo = payInfo,
                    generation = generation,
                    nextExplicitAllowedAtMs = nowMs() + retryPolicy.cooldownMs,
                    explicitProbeInFlight = false,
                )
                logMessage = autoBlockedLogMessage(payInfo, generation, error.code)
                null
            } else {
                // Asks for the delay at retry index 0 and stores nextRetryIndex 1, so the failed
                // normal verification counts as the first attempt. If the policy returns null,
                // nothing is stored and the token stays untracked.
                val delayMs = retryPolicy.delayForRetry(0, randomFraction())
                if (delayMs != null) {
                    states[token] = TokenState.Active(
                        payInfo = payInfo,
                        generation = generation,
                        nextRetryIndex = 1,
                    )
                    RetrySchedule(token, generation, delayMs)
                } else {
                    null
                }
            }
        }
        // Logging and scheduling happen outside the lock.
        logMessage?.let { Logger.logInfo(it) }
        schedule?.let(::scheduleRetry)
    }

    /**
     * Drops any local state whatever its kind or generation, so pending retries and late verify
     * results then fail matchesCurrentState and do nothing. Consumption starts only when
     * tryStartConsumption returns true.
     */
    fun consumeVerified(token: String) {
        if (token.isEmpty()) {
            return
        }
        val canConsume = synchronized(lock) {
            states.remove(token)
            coordinator.tryStartConsumption(token)
        }
        if (!canConsume) {
            return
        }
        consumeInProgress(token)
    }

    /**
     * Runs under the lock. An in-flight probe wins even after the cooldown has expired, so a
     * second verification never overlaps it. Example: with untilMs 10000, an EXPLICIT trigger at
     * 9000 with the probe unused starts a probe, and another EXPLICIT at 9500 only refreshes
     * payInfo.
     */
    private fun processCooldown(
        state: TokenState.Cooldown,
        payInfo: FunnyPayResultInfo,
        trigger: GoogleVerificationTrigger,
    ): VerificationAttempt? {
        val now = nowMs()
        return when {
            state.explicitProbeInFlight -> {
                states[payInfo.receipt] = state.copy(payInfo = payInfo)
                null
            }

            // An expired cooldown starts a new Active cycle with a new generation and retry index
            // 0.
            now >= state.untilMs -> createActiveAttempt(payInfo)
            trigger == GoogleVerificationTrigger.EXPLICIT && !state.explicitProbeUsed -> {
                states[payInfo.receipt] = state.copy(
                    payInfo = payInfo,
                    explicitProbeUsed = true,
                    explicitProbeInFlight = true,
                )
                // The probe keeps the Cooldown generation, so its result is matched against this
                // same Cooldown state.
                VerificationAttempt(payInfo, state.generation, AttemptKind.COOLDOWN_PROBE)
            }

            else -> {
                states[payInfo.receipt] = state.copy(payInfo = payInfo)
                null
            }
        }
    }

    /**
     * Runs under the lock. Only an EXPLICIT trigger at or after nextExplicitAllowedAtMs with no
     * probe in flight starts a probe, and each probe pushes the next allowed time forward.
     * Example: with cooldownMs 60000 and now 100000, a probe starts and the next one is allowed at
     * 160000.
     */
    private fun processAutoBlocked(
        state: TokenState.AutoBlocked,
        payInfo: FunnyPayResultInfo,
        trigger: GoogleVerificationTrigger,
    ): VerificationAttempt? {
        val now = nowMs()
        return if (!state.explicitProbeInFlight &&
            trigger == GoogleVerificationTrigger.EXPLICIT &&
            now >= state.nextExplicitAllowedAtMs
        ) {
            states[payInfo.receipt] = state.copy(
                payInfo = payInfo,
                nextExplicitAllowedAtMs = now + retryPolicy.cooldownMs,
                explicitProbeInFlight = true,
            )
            VerificationAttempt(payInfo, state.generation, AttemptKind.AUTO_BLOCKED_PROBE)
        } else {
            states[payInfo.receipt] = state.copy(payInfo = payInfo)
            null
        }
    }

    /**
     * Must be called under the lock. Replaces whatever state the token had.
     */
    private fun createActiveAttempt(payInfo: FunnyPayResultInfo): VerificationAttempt {
        val generation = newGeneration()
        states[payInfo.receipt] = TokenState.Active(
            payInfo = payInfo,
            generation = generation,
            nextRetryIndex = 0,
        )
        return VerificationAttempt(payInfo, generation, AttemptKind.ACTIVE)
    }

    /**
     * Re-checks the state because it may have changed since the attempt was chosen. A refused
     * Cooldown probe clears only its in-flight flag, so explicitProbeUsed stays true and the probe
     * for that cooldown is spent.
     */
    private fun startVerification(attempt: VerificationAttempt) {
        val token = attempt.payInfo.receipt
        val canVerify = synchronized(lock) {
            val state = states[token]
            if (!matchesCurrentState(state, attempt)) {
                return@synchronized false
            }
            // If the coordinator refuses to start a verification for this token,
            // drop the Active state or clear the in-flight flag of the probe.
            if (!coordinator.tryStartVerification(token)) {
                when (attempt.kind) {
                    AttemptKind.ACTIVE -> states.remove(token)
                    AttemptKind.COOLDOWN_PROBE -> {
                        states[token] = (state as TokenState.Cooldown).copy(explicitProbeInFlight = false)
                    }

                    AttemptKind.AUTO_BLOCKED_PROBE -> {
                        states[token] = (state as TokenState.AutoBlocked).copy(explicitProbeInFlight = false)
                    }
                }
                return@synchronized false
            }
            true
        }
        if (!canVerify) {
            return
        }

        Logger.logInfo(
            "GoogleMissingPurchaseProcessor=>verify trigger=${attempt.kind}, token=${maskToken(token)}, generation=${attempt.generation}"
        )
        // The result handlers take the lock again and check kind and generation, so a result that
        // arrives after the state has changed is ignored.
        verify(attempt.payInfo) { result ->
            when (result) {
                GoogleVerificationResult.Success -> handleVerificationSuccess(attempt)
                is GoogleVerificationResult.Failure -> handleVerificationFailure(attempt, result.error)
            }
        }
    }

    /**
     * The state is removed before the coordinator is told. The Boolean from verificationSucceeded
     * alone decides whether to consume.
     */
    private fun handleVerificationSuccess(attempt: VerificationAttempt) {
        val token = attempt.payInfo.receipt
        val shouldConsume = synchronized(lock) {
            if (!matchesCurrentState(states[token], attempt)) {
                return@synchronized false
            }
            // Remove the local state; consume only if the coordinator allows it.
            states.remove(token)
            coordinator.verificationSucceeded(token)
        }

        if (!shouldConsume) {
            return
        }
        consumeInProgress(token)
    }

    /**
     * verificationFailed is reported only for attempts that still match. A probe failure clears
     * only its in-flight flag and keeps untilMs, explicitProbeUsed or the pushed-forward
     * nextExplicitAllowedAtMs.
     */
    private fun handleVerificationFailure(attempt: VerificationAttempt, error: BaseServiceError) {
        val token = attempt.payInfo.receipt
        var schedule: RetrySchedule? = null
        var logMessage: String? = null
        synchronized(lock) {
            val state = states[token]
            if (!matchesCurrentState(state, attempt)) {
                return@synchronized
            }
            coordinator.verificationFailed(token)
            when (attempt.kind) {
                AttemptKind.ACTIVE -> {
                    val transition = handleActiveFailure(state as TokenState.Active, error)
                    schedule = transition.schedule
                    logMessage = transition.logMessage
                }

                AttemptKind.COOLDOWN_PROBE -> {
                    states[token] = (state as TokenState.Cooldown).copy(explicitProbeInFlight = false)
                }

                AttemptKind.AUTO_BLOCKED_PROBE -> {
                    states[token] = (state as TokenState.AutoBlocked).copy(explicitProbeInFlight = false)
                }
            }
        }
        logMessage?.let(Logger::logInfo)
        schedule?.let(::scheduleRetry)
    }

    /**
     * Runs under the lock and keeps the generation, so a scheduled retry still matches. Example:
     * with nextRetryIndex 2 and a policy delay of 4000, the state moves to index 3 and a retry
     * fires in 4000 ms; a null delay moves the token to Cooldown until now plus cooldownMs.
     */
    private fun handleActiveFailure(
        state: TokenState.Active,
        error: BaseServiceError,
    ): ActiveFailureTransition {
        val token = state.payInfo.receipt
        // Non-retryable codes convert to AutoBlocked right away.
        if (!retryPolicy.isRetryable(error.code)) {
            states[token] = TokenState.AutoBlocked(
                payInfo = state.payInfo,
                generation = state.generation,
                nextExplicitAllowedAtMs = nowMs() + retryPolicy.cooldownMs,
                explicitProbeInFlight = false,
            )
            return ActiveFailureTransition(
                logMessage = autoBlockedLogMessage(state.payInfo, state.generation, error.code),
            )
        }

        val delayMs = retryPolicy.delayForRetry(state.nextRetryIndex, randomFraction())
        if (delayMs == null) {
            // The automatic retry budget is exhausted; go to Cooldown and wait for an explicit retry.
            states[token] = TokenState.Cooldown(
                payInfo = state.payInfo,
                generation = state.generation,
                untilMs = nowMs() + retryPolicy.cooldownMs,
                explicitProbeUsed = false,
                explicitProbeInFlight = false,
            )
            return ActiveFailureTransition(
                logMessage = "GoogleMissingPurchaseProcessor=>cooldown token=${maskToken(token)}, generation=${state.generation}",
            )
        }

        // Incremented before scheduling, so the next failure asks the policy for the following
        // index.
        states[token] = state.copy(nextRetryIndex = state.nextRetryIndex + 1)
        return ActiveFailureTransition(
            schedule = RetrySchedule(token, state.generation, delayMs),
        )
    }

    private fun scheduleRetry(schedule: RetrySchedule) {
        Logger.logInfo(
            "GoogleMissingPurchaseProcessor=>schedule retry token=${maskToken(schedule.token)}, generation=${schedule.generation}, delayMs=${schedule.delayMs}"
        )
        // When the delay ends, the retry runs only if the token is still Active with the same
        // generation. It uses the latest payInfo stored there, which duplicate process calls may
        // have replaced.
        scheduler.schedule(schedule.delayMs) {
            val attempt = synchronized(lock) {
                val state = states[schedule.token]
                if (state !is TokenState.Active || state.generation != schedule.generation) {
                    return@synchronized null
                }
                VerificationAttempt(state.payInfo, state.generation, AttemptKind.ACTIVE)
            }
            attempt?.let(::startVerification)
        }
    }

    /**
     * Kind and generation must both match. Example: when Active generation 5 fails into Cooldown
     * generation 5, a stale ACTIVE attempt with generation 5 no longer matches because the state
     * is now Cooldown.
     */
    private fun matchesCurrentState(state: TokenState?, attempt: VerificationAttempt): Boolean {
        return when (attempt.kind) {
            AttemptKind.ACTIVE -> state is TokenState.Active && state.generation == attempt.generation
            AttemptKind.COOLDOWN_PROBE -> state is TokenState.Cooldown && state.generation == attempt.generation
            AttemptKind.AUTO_BLOCKED_PROBE -> state is TokenState.AutoBlocked && state.generation == attempt.generation
        }
    }

    /**
     * The consume Boolean is ignored; only consumptionFinished is reported.
     */
    private fun consumeInProgress(token: String) {
        consume(token) {
            // Release the token in the coordinator whatever the consume result.
            coordinator.consumptionFinished(token)
        }
    }

    /**
     * Called only under the lock.
     */
    private fun newGeneration(): Long {
        nextGeneration += 1
        return nextGeneration
    }

    private fun autoBlockedLogMessage(
        payInfo: FunnyPayResultInfo,
        generation: Long,
        code: Int,
    ): String {
        return "GoogleMissingPurchaseProcessor=>auto blocked token=${maskToken(payInfo.receipt)}, generation=$generation, code=$code"
    }

    /**
     * Example: the 12-character "abcdefghijkl" becomes "abcd***ijkl". Tokens of 8 characters or
     * fewer are fully hidden as "***".
     */
    private fun maskToken(token: String): String {
        return if (token.length > 8) {
            "${token.take(4)}***${token.takeLast(4)}"
        } else {
            "***"
        }
    }

    /**
     * payInfo is the latest value received for the token. generation identifies the cycle that
     * attempts and retries must match.
     */
    private sealed class TokenState {
        abstract val payInfo: FunnyPayResultInfo
        abstract val generation: Long

        /**
         * nextRetryIndex is the index given to delayForRetry on the next failure.
         */
        data class Active(
            override val payInfo: FunnyPayResultInfo,
            override val generation: Long,
            val nextRetryIndex: Int,
        ) : TokenState()

        /**
         * After untilMs any trigger restarts Active. explicitProbeUsed allows one explicit probe
         * per cooldown period.
         */
        data class Cooldown(
            override val payInfo: FunnyPayResultInfo,
            override val generation: Long,
            val untilMs: Long,
            val explicitProbeUsed: Boolean,
            val explicitProbeInFlight: Boolean,
        ) : TokenState()

        /**
         * This state never ends on its own; only a successful explicit probe or consumeVerified
         * removes it.
         */
        data class AutoBlocked(
            override val payInfo: FunnyPayResultInfo,
            override val generation: Long,
            val nextExplicitAllowedAtMs: Long,
            val explicitProbeInFlight: Boolean,
        ) : TokenState()
    }

    /**
     * The kind decides which TokenState the attempt must still match when it starts and when its
     * result arrives.
     */
    private data class VerificationAttempt(
        val payInfo: FunnyPayResultInfo,
        val generation: Long,
        val kind: AttemptKind,
    )

    private data class RetrySchedule(
        val token: String,
        val generation: Long,
        val delayMs: Long,
    )

    /**
     * Carries the retry and the log text out of the lock so both run after it is released.
     */
    private data class ActiveFailureTransition(
        val schedule: RetrySchedule? = null,
        val logMessage: String? = null,
    )

    private enum class AttemptKind {
        ACTIVE,
        COOLDOWN_PROBE,
        AUTO_BLOCKED_PROBE,
    }
}
