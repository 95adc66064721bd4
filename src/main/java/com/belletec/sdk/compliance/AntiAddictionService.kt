/*
 * Keeps the player's real-name verification result and enforces play-time limits for minors.
 * startCheckAntiAddiction builds the cached result from AccountManager, then branches on its
 * status: adults are reported, minors with time left get a countdown plus heartbeat, minors with
 * no time left enter a restricted state, and unverified users get the real-name dialog. Heartbeat
 * replies refresh the cache and the countdown. They are dropped once a newer session token exists
 * or the restriction is consumed. Outcomes reach the single observer through the post methods, and
 * login or logout resets the cache, timers, session and restriction.
 */
package com.belletec.sdk.compliance

import android.content.Context
import com.belletec.sdk.compliance.interfaces.IComplianceListener
import com.belletec.sdk.compliance.request.PostAntiHeartbeatRequest
import com.belletec.sdk.compliance.request.PostRealNameCerRequest
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.callback.IResultCallback
import com.belletec.sdk.core.compliance.FComplianceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.model.login.RealNameCerResult
import com.belletec.sdk.core.model.login.RealNameCerType
import com.belletec.sdk.core.model.login.VerifyLimitResult
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.utils.CountDownUtil
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.resource.R
import java.util.HashMap
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 提交实名后是否应当提示"需要重试"：当前状态为 FAILED 时成立。
 */
fun shouldNotifyRetryAfterCommit(result: RealNameCerResult?): Boolean =
    result?.nppaStatus == RealNameCerType.FAILED.type

/**
 * 是否从 WAITING 进入 SUCCESS。
 */
fun isWaitingToSuccess(previous: RealNameCerResult?, current: RealNameCerResult): Boolean =
    previous?.nppaStatus == RealNameCerType.WAITING.type && current.nppaStatus == RealNameCerType.SUCCESS.type

class AntiAddictionService {

	/**
	 * Null means no result is known yet; startCheckAntiAddiction then rebuilds it from
	 * AccountManager.verifyLimitResult.
	 */
	private var cerModel: RealNameCerResult? = null
	private var observer: IComplianceListener? = null
	/**
	 * Each newSession() call issues a fresh token; heartbeat callbacks built earlier test theirs
	 * with isActive and go quiet after a login, logout or later start.
	 */
	private val sessionGuard = ComplianceSessionGuard()
	/**
	 * The lambdas given to claimWarning, enterRestriction, consumeAction and endSession run only
	 * when this coordinator admits them.
	 */
	private val restriction = PlayTimeRestrictionCoordinator()
	/**
	 * SupervisorJob keeps one failed child from cancelling the scope; Main.immediate runs
	 * countdown callbacks on the main thread without re-dispatch when already there.
	 */
	private val countDownUtil =
		CountDownUtil(CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate))

	init {
		// Lets ComplianceUiManager check whether the current restriction session
		// still accepts restoring.
		ComplianceUiManager.isRestrictionSessionActive = { restriction.acceptsRestore() }
	}

	fun setObserver(observer: IComplianceListener) {
		this.observer = observer
	}

	fun removeObserver() {
		this.observer = null
	}

	fun postCerModelResult(result: RealNameCerResult?, error: FComplianceError?) {
		observer?.onResult(result, error)
	}

	fun postNotDuringGameTime() {
		observer?.onNotDuringGameTime()
	}

	fun postNotDuringGameTimeConfirm() {
		observer?.onNotDuringGameTimeConfirm()
	}

	fun postPlayTimeSwitchAccount() {
		// With no observer nothing is dispatched.
		observer?.let { PlayTimeSwitchAccountDispatcher.dispatch(it) }
	}

	fun postGameTimeLeftConfirm(second: Int) {
		observer?.onGameTimeLeftConfirm(second)
	}

	fun postRetryRealNameAuth() {
		observer?.onRetry()
	}

	fun postCancel() {
		observer?.onCancel()
	}

	/**
	 * Always hands out a copy, so callers cannot alter the cache; for minors the stored remainTime
	 * is swapped for the countdown's current value in seconds.
	 */
	fun getCerModel(): RealNameCerResult? {
		return if (cerModel == null) {
			null
		} else if (cerModel != null && cerModel?.adult == true) {
			// Adults report -1 instead of a countdown value.
			cerModel?.copy(remainTime = -1L)
		} else {
			// 获取剩下倒计时
			val remainTimer = getCurrentTimerSeconds()
			cerModel?.copy(remainTime = remainTimer)
		}
	}

	fun updateCerModel(model: RealNameCerResult) {
		cerModel = model
	}

	fun startCheckAntiAddiction(ctx: Context) {
		// Without a login result, only the notLoggedIn error is posted and nothing starts.
		val verifyLimitResult = AccountManager.verifyLimitResult
		if (verifyLimitResult == null) {
			postCerModelResult(
				null,
				FComplianceError.notLoggedIn(
					LangUtil.getFunnyString(ctx, R.string.funny_compliance_not_logged_in)
				),
			)
			return
		}
		// An existing cache wins, so a result from commitInfoAuth or a heartbeat is not replaced
		// by the login snapshot.
		if (cerModel == null) {
			cerModel = RealNameCerResult(
				verifyLimitResult.nppaStatus,
				verifyLimitResult.adult,
				verifyLimitResult.remainTime,
			)
		}
		// 开始定时心跳
		val newSession = sessionGuard.newSession()
		// The listener is reinstalled on every start and captures this start's token.
		AntiAddictionHeartbeat.instance.setHeartbeatListener {
			val request = PostAntiHeartbeatRequest()
			RequestHttpManager.request(
				request,
				object : IHttpListener {
					override fun onSuccess(
						code: Int,
						response: String,
						headers: HashMap<String, Any>
					) {
						Logger.logInfo(
							"防沉迷心跳成功",
							TAG
						)
						// A token older than the latest newSession() means a login, logout or
						// newer start happened, so the reply is discarded.
						if (!sessionGuard.isActive(newSession)) return
						// Block stale heartbeat responses from overwriting state
						// after consume/logout has disabled restoration.
						if (restriction.isConsumed) return
						val result =
							JSONTool.fromJson(response, RealNameCerResult::class.java)
						// On SUCCESS the cache is replaced; minors get the countdown restarted
						// from the server's remainTime, which resyncs the local timer.
						if (result?.nppaStatus == RealNameCerType.SUCCESS.type) {
							// The previous model is kept only to detect the waiting-to-success
							// transition below.
							val lastedCerModel = cerModel
							cerModel = result
							if (result.adult) {
								// 心跳返回成年人，停止定时心跳 和 防沉迷倒计时 定时器
								AntiAddictionHeartbeat.instance.stopHeartbeat()
								stopAntiAddictionCountdown()
							} else {
								// 心跳返回非成年人，重新设置防沉迷倒计时定时器
								startupAntiAddictionCountdown(
									result.remainTime,
									onTimeUp = {
										onPlayTimeUp(ctx)
									},
									onTimeLeft = {
										onPlayTimeWarning(ctx, it)
									},
								)
							}
							// only post when the status moves from waiting to success
							if (isWaitingToSuccess(lastedCerModel, result)) {
								postCerModelResult(result, null)
							}
						} else if (result?.nppaStatus == RealNameCerType.FAILED.type) {
							// 认证失败，本地需要重新走实名认证
							AntiAddictionHeartbeat.instance.stopHeartbeat()
							stopAntiAddictionCountdown()
							// Clearing the cache makes the next startCheckAntiAddiction rebuild it
							// from AccountManager.
							cerModel = null
							postRetryRealNameAuth()
						}
					}

					// Failures are only logged; countdown and heartbeat keep their state.
					override fun onFailure(
						serviceError: BaseServiceError,
						headers: HashMap<String, Any>
					) {
						Logger.logInfo(
							"防沉迷心跳失败 - code:${serviceError.code}, message:${serviceError.message}",
							TAG
						)
					}
				},
			)
		}
		if (cerModel != null) {
			when (cerModel!!.nppaStatus) {
				RealNameCerType.SUCCESS.type -> {
					// Example: a minor with remainTime 0 skips this branch, gets the result
					// posted, then enters the restricted state.
					if (cerModel!!.adult || cerModel!!.remainTime > 0) {
						// 成年人直接抛出对应信息
						if (!cerModel!!.adult) {
							startupAntiAddictionCountdown(
								cerModel!!.remainTime,
								onTimeUp = {
									// 倒计时结束 抛出限制弹窗信息
									onPlayTimeUp(ctx)
								},
								onTimeLeft = {
									// 倒计时剩余时间提醒
									onPlayTimeWarning(ctx, it)
								},
							)
							// 开始心跳
							AntiAddictionHeartbeat.instance.startHeartbeat()
						}
						postCerModelResult(cerModel, null)
					} else {
						postCerModelResult(cerModel, null)
						// 已无可游玩时间，进入限制状态
						onCerPlayTimeFinished(ctx)
					}
				}

				// Waiting starts only the heartbeat; its SUCCESS branch later starts the countdown
				// and posts the result.
				RealNameCerType.WAITING.type -> {
					// 开始心跳
					AntiAddictionHeartbeat.instance.startHeartbeat()
					postCerModelResult(cerModel, null)
				}

				else -> {
					// 进行实名认证
					openRealNameDialog(ctx)
				}
			}
		}
	}

	private fun startupAntiAddictionCountdown(
		second: Long,
		onTimeUp: (Boolean) -> Unit,
		onTimeLeft: (Int) -> Unit
	) {
		// The Long seconds are narrowed to Int; onTimeLeft and onTimeUp are passed in that order.
		countDownUtil.startCountdown(second.toInt(), false, onTimeLeft, onTimeUp)
	}

	private fun stopAntiAddictionCountdown() {
		countDownUtil.stop()
	}

	private fun getCurrentTimerSeconds(): Long {
		return countDownUtil.countdown.toLong()
	}

	private fun onPlayTimeUp(ctx: Context) {
		Logger.logInfo("可游玩时间结束", TAG)
		enterRestrictedState(ctx, R.string.funny_compliance_health_tip_timeup_summary)
	}

	private fun onPlayTimeWarning(ctx: Context, second: Int) {
		Logger.logInfo("剩余${second} 秒游玩时间", TAG)
		// claimWarning decides whether this second value gets an alert. Example: 300 seconds gives
		// 5 whole minutes and 299 gives 4, since inWholeMinutes truncates.
		restriction.claimWarning(second) {
			// remain minutes
			val remainMinutes = it.toDuration(DurationUnit.SECONDS).inWholeMinutes
			val msg = LangUtil.getFunnyString(
				ctx, R.string.funny_compliance_health_tip_time_remain_summary, remainMinutes.toString()
			)
			// Tapping the button forwards the same seconds to the observer.
			ComplianceUiManager.startAlert(ctx, false, msg, onConfirm = {
				Logger.logInfo(
					"$remainMinutes 分钟警告弹窗点击回调",
					TAG
				)
				postGameTimeLeftConfirm(it)
			})
		}
	}

	/**
	 * 实名认证完成，但可游玩时间<=0，进入限制状态
	 */
	private fun onCerPlayTimeFinished(ctx: Context) {
		Logger.logInfo(
			"实名认证完成，但已无可游玩时间", TAG
		)
		enterRestrictedState(ctx, R.string.funny_compliance_health_tip_unplayable_summary)
	}

	/**
	 * Inside the admitted lambda the observer is told first, then both timers stop, then the alert
	 * shows; dismissing leads to account switching and the button leads to quit confirmation.
	 */
	private fun enterRestrictedState(ctx: Context, contentRes: Int) {
		restriction.enterRestriction {
			// stop heartbeat
			postNotDuringGameTime()
			stopAntiAddictionCountdown()
			AntiAddictionHeartbeat.instance.stopHeartbeat()

			val msg = LangUtil.getFunnyString(
				ctx,
				contentRes
			)
			ComplianceUiManager.startAlert(ctx, true, msg, onSwitchAccount = {
				Logger.logInfo(
					"不可游玩弹窗点击切换账号回调",
					TAG
				)
				consumeRestrictedAction {
					postPlayTimeSwitchAccount()
				}
			}, onConfirm = {
				Logger.logInfo(
					"不可游玩弹窗点击退出游戏回调",
					TAG
				)
				consumeRestrictedAction {
					postNotDuringGameTimeConfirm()
				}
			})
		}
	}

	/**
	 * Timers stop before the action, so no countdown tick or heartbeat can act after the user's
	 * choice; the heartbeat also checks isConsumed.
	 */
	private fun consumeRestrictedAction(action: () -> Unit) {
		restriction.consumeAction {
			// 终止后续处理
			stopAntiAddictionCountdown()
			AntiAddictionHeartbeat.instance.stopHeartbeat()
			action.invoke()
		}
	}

	private fun openRealNameDialog(ctx: Context) {
		ComplianceUiManager.start(ctx)
	}

	/**
	 * The new session token makes in-flight heartbeat replies ignored, and endSession may close
	 * the open alert.
	 */
	fun onAccountLogout() {
		cerModel = null
		stopAntiAddictionCountdown()
		AntiAddictionHeartbeat.instance.stopHeartbeat()
		sessionGuard.newSession()
		restriction.endSession { ComplianceUiManager.dismissActiveAlert() }
	}

	/**
	 * Unlike startCheckAntiAddiction, this replaces the cache unconditionally and starts no
	 * timers; they start on the next startCheckAntiAddiction.
	 */
	fun onAccountLogin(vlResult: VerifyLimitResult) {
		cerModel = RealNameCerResult(
			vlResult.nppaStatus,
			vlResult.adult,
			vlResult.remainTime,
		)
		stopAntiAddictionCountdown()
		AntiAddictionHeartbeat.instance.stopHeartbeat()
		sessionGuard.newSession()
		// Reset the restriction session for the new account.
		restriction.endSession { ComplianceUiManager.dismissActiveAlert() }
	}

	/**
	 * 提交实名认证数据
	 */
	fun commitInfoAuth(name: String, id: String, callback: IResultCallback<RealNameCerResult?>) {
		val request = PostRealNameCerRequest(name, id)
		RequestHttpManager.request(
			request,
			object : IHttpListener {
				override fun onSuccess(
					code: Int,
					response: String,
					headers: HashMap<String, Any>
				) {
					val result = JSONTool.fromJson(response, RealNameCerResult::class.java)
					// The cache takes the parsed result even when parsing yields null;
					// onSuccessAuth reads it afterwards.
					cerModel = result
					callback.onSuccess(result)
				}

				override fun onFailure(
					serviceError: BaseServiceError,
					headers: HashMap<String, Any>
				) {
					callback.onFail(FComplianceError(serviceError))
				}
			},
		)
	}

	/**
	 * 提交实名认证数据成功后调用
	 */
	fun onSuccessAuth(ctx: Context) {
		// Adults are posted at once; waiting users get only the heartbeat, whose SUCCESS path
		// posts later. Minors with time left are posted once the countdown and heartbeat have
		// started, and a null or non-positive remainTime leads to restriction.
		if (cerModel?.adult == true) {
			// 成年人直接发送, 不进行心跳
			postCerModelResult(cerModel, null)
		} else if (cerModel?.nppaStatus == RealNameCerType.WAITING.type) {
			// 认证等待中，只进行心跳
			AntiAddictionHeartbeat.instance.startHeartbeat()
		} else {
			// 未成年人按剩余可游玩时间处理
			val remainTime = cerModel?.remainTime
			if (remainTime != null && remainTime > 0L) {
				// 设置防沉迷倒计时
				startupAntiAddictionCountdown(
					remainTime,
					onTimeUp = {
						// 倒计时结束 抛出限制弹窗信息
						onPlayTimeUp(ctx)
					},
					onTimeLeft = {
						// 倒计时剩余时间提醒
						onPlayTimeWarning(ctx, it)
					},
				)
				// 开始心跳
				AntiAddictionHeartbeat.instance.startHeartbeat()
				postCerModelResult(cerModel, null)
			} else {
				// 已无可游玩时间，进入限制状态
				onCerPlayTimeFinished(ctx)
			}
		}
	}

	companion object {
		private const val TAG = "AntiAddictionService"

		/**
		 * Created once on first access; SYNCHRONIZED makes concurrent first accesses share that
		 * one instance.
		 */
		private val instance: Lazy<AntiAddictionService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
			AntiAddictionService()
		}

		fun getInstance(): AntiAddictionService = instance.value
	}
}
