/*
 * Turns the real-name and anti-addiction callbacks for one requestId into at most one queue
 * response, plus later antiaddiction.message events. onResult, onLimitSwitchAccount and
 * onRealNameCancel all read and move the shared state field under the instance lock. Callbacks
 * from different threads therefore cannot both see PENDING and answer the same request twice.
 */
package com.belletec.sdk.bridge.godot.handler

import com.belletec.sdk.bridge.godot.GodotEventQueue
import com.belletec.sdk.core.compliance.FComplianceError
import com.belletec.sdk.core.model.login.RealNameCerResult
import com.belletec.sdk.core.model.login.RealNameCerType
import com.belletec.sdk.core.unity.ComplianceMessage
import com.belletec.sdk.core.utils.JSONTool

/**
 * 实名/防沉迷结果路由：每个 requestId 最多回一次 response，之后的结论经 `antiaddiction.message` 事件下发。
 *
 * 状态机（单调前进，所有入口由 [Synchronized] 串行化）
 * ```
 *   PENDING ──error!=null          ──▶ DONE,    emit response(success=false)
 *   PENDING ──result.WAITING       ──▶ WAITING, emit response(success=true)
 *   PENDING ──其它 result           ──▶ DONE,    emit response(success=true)
 *   WAITING ──result.SUCCESS       ──▶ DONE,    emit EVENT(success payload)
 *   WAITING ──其它（含 error）       ──▶ 状态不变，不发送
 *   *       ──onLimitSwitchAccount ──▶ DONE, emit response(false, switch_other_account)?, emit EVENT(OnSwitchAccount)
 *   *       ──onRealNameCancel     ──▶ (PENDING → DONE, response(false, ...)) | (非 PENDING 时静默)
 * ```
 * 进入 WAITING 时 response 已发出，之后到达的 error 已无可回传的请求，故静默忽略。
 */
internal class AntiAddictionResultRouter(
    private val requestId: String,
    private val queue: GodotEventQueue,
) {

    /** 路由状态机。 [DONE] 为终态。 */
    private enum class State { PENDING, WAITING, DONE }

    /**
     * Only moves forward, from PENDING to WAITING to DONE or straight to DONE. Nothing resets it,
     * so once DONE every later onResult is dropped.
     */
    private var state: State = State.PENDING
    /**
     * Kept apart from state because a switch-account notice must still send its event when state
     * is already DONE, but only once per router.
     */
    private var switchAccountNotified: Boolean = false

    @Synchronized
    fun onResult(result: RealNameCerResult?, error: FComplianceError?) {
        when (state) {
            State.PENDING -> when {
                error != null -> {
                    queue.response(requestId, false, JSONTool.toJson(error))
                    state = State.DONE
                }
                // WAITING 先 ack，之后等 SUCCESS event。
                else -> {
                    queue.response(requestId, true, JSONTool.toJson(result))
                    // Only the WAITING status keeps the router open. Any other status still acks
                    // success and ends in DONE, and so does a null result with no error.
                    state = if (result?.nppaStatus == RealNameCerType.WAITING.type) State.WAITING else State.DONE
                }
            }
            State.WAITING -> {
                // 仅 SUCCESS 时 emit 一次 EVENT("antiaddiction.message", payload)。
                if (error == null && result?.nppaStatus == RealNameCerType.SUCCESS.type) {
                    queue.event("antiaddiction.message", JSONTool.toJson(result))
                    state = State.DONE
                }
                // 其它情况：response 已发出，静默。后续（若有）onLimitSwitchAccount 仍照常终结会话。
            }
            // Terminal: results that arrive after a final response, a cancel or a switch-account
            // notice are ignored.
            State.DONE -> Unit
        }
    }

    /** 限制登录、需切换账号时的回调：
     *  - 若 open 尚未 emit response（PENDING）：补发 failure(switch_other_account)，再发 EVENT(OnSwitchAccount)；
     *  - 否则只发 EVENT。
     *  同一会话里多次到达仅首次生效。 */
    @Synchronized
    fun onLimitSwitchAccount() {
        if (switchAccountNotified) return
        switchAccountNotified = true
        // Read before state is overwritten, because setting DONE first would lose whether the
        // response is still owed.
        val needResponse = state == State.PENDING
        state = State.DONE
        if (needResponse) {
            queue.response(requestId, false, JSONTool.toJson(FComplianceError.switchOtherAccount()))
        }
        // Sent even when a normal result had already moved state to DONE, so the game still learns
        // it must switch accounts.
        queue.event("antiaddiction.message", ComplianceMessage.OnSwitchAccount.message)
    }

    /** 用户取消实名认证：仅在 PENDING 时以 failure(switch_other_account) 结束 open；
     *  已 WAITING 或 DONE 时不再 emit。 */
    @Synchronized
    fun onRealNameCancel() {
        if (state != State.PENDING) return
        state = State.DONE
        // Uses the same switchOtherAccount error as onLimitSwitchAccount but sends no
        // antiaddiction.message event.
        queue.response(requestId, false, JSONTool.toJson(FComplianceError.switchOtherAccount()))
    }
}
