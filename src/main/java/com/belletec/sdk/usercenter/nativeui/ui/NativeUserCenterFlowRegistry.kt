/*
 * Holds live native user center flows in a process-wide map keyed by a random UUID, so an Activity
 * can find its flow again by id after being recreated. createInternal builds the session and
 * controller and registers the flow. The session's callback removes the flow, which also clears
 * its snapshot mark, detaches the foreground monitor and disposes the controller. A separate
 * timestamp map marks flows expected to survive a rebuild of the whole task, and each mark expires
 * after SNAPSHOT_TIMEOUT_MILLIS.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import android.content.Context
import com.belletec.sdk.core.usercenter.UserCenterLaunchLifecycle
import com.belletec.sdk.core.usercenter.UserCenterLifecycleSessionRegistry
import com.belletec.sdk.usercenter.nativeui.controller.NativeUserCenterController
import com.belletec.sdk.usercenter.nativeui.controller.NativeUserCenterDependencies
import com.belletec.sdk.usercenter.nativeui.data.MainlandUserCenterDataSource
import com.belletec.sdk.usercenter.nativeui.data.MainlandUserCenterRepository
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * 原生用户中心流程注册表
 *
 * 仅以 flow id 在 Activity 重建间传递非 Parcelable 的 controller 和 session。
 */
internal object NativeUserCenterFlowRegistry {
    private const val SNAPSHOT_TIMEOUT_MILLIS = 60_000L

    private val flows = ConcurrentHashMap<String, NativeUserCenterFlow>()
    /**
     * Maps a flow id to the wall-clock time in milliseconds when it was marked pending.
     */
    private val pendingSnapshots = ConcurrentHashMap<String, Long>()

    /**
     * 创建并注册新流程
     *
     * @param context 宿主 Activity
     * @return 可在 Activity 重建后恢复的原生用户中心流程
     */
    fun create(
        context: Context,
        lifecycle: UserCenterLaunchLifecycle,
    ): NativeUserCenterFlow {
        return createInternal(
            id = UUID.randomUUID().toString(),
            lifecycle = lifecycle,
            repository = MainlandUserCenterRepository(),
            dependencies = NativeUserCenterDependencies.createDefault(context),
        )
    }

    /**
     * 按 flow id 查找流程
     */
    fun find(id: String?): NativeUserCenterFlow? {
        // A null or blank id returns null without a map lookup.
        return id?.takeIf { it.isNotBlank() }?.let(flows::get)
    }

    /**
     * 清理已停止的流程
     */
    fun remove(id: String) {
        pendingSnapshots.remove(id)
        NativeUserCenterForegroundMonitor.detach(id)
        // dispose runs only if the flow was still registered, so calling remove twice disposes the
        // controller only once.
        flows.remove(id)?.controller?.dispose()
    }

    /**
     * 在 Activity Task 发生整体重建前标记 flow 可恢复
     */
    fun markTaskSnapshotPending(id: String) {
        // Marking again overwrites the timestamp and restarts the 60-second window.
        pendingSnapshots[id] = System.currentTimeMillis()
    }

    /**
     * 清除 flow 的 Task 重建待恢复标记
     */
    fun markTaskSnapshotRestored(id: String) {
        pendingSnapshots.remove(id)
    }

    /**
     * 待恢复标记超过 SNAPSHOT_TIMEOUT_MILLIS 后失效
     */
    fun isTaskSnapshotPending(id: String): Boolean {
        val markedAt = pendingSnapshots[id] ?: return false
        // Example: marked at 1000 and checked at 61000 gives a difference of 60000, which is still
        // pending. Checked at 61001, it is expired.
        if (System.currentTimeMillis() - markedAt <= SNAPSHOT_TIMEOUT_MILLIS) {
            return true
        }
        // The two-argument remove deletes the mark only if it is unchanged, so a mark refreshed at
        // the same time survives.
        pendingSnapshots.remove(id, markedAt)
        return false
    }

    fun createForTesting(
        id: String = UUID.randomUUID().toString(),
        lifecycle: UserCenterLaunchLifecycle,
        repository: MainlandUserCenterDataSource,
        dependencies: NativeUserCenterDependencies,
    ): NativeUserCenterFlow {
        return createInternal(id, lifecycle, repository, dependencies)
    }

    fun clearForTests() {
        // Every controller is disposed before the map is emptied.
        flows.values.forEach { flow -> flow.controller.dispose() }
        flows.clear()
        pendingSnapshots.clear()
    }

    private fun createInternal(
        id: String,
        lifecycle: UserCenterLaunchLifecycle,
        repository: MainlandUserCenterDataSource,
        dependencies: NativeUserCenterDependencies,
    ): NativeUserCenterFlow {
        // The session is created before the flow exists, and the callback it receives unregisters
        // this id through remove.
        val session = UserCenterLifecycleSessionRegistry.create(lifecycle, id) {
            remove(id)
        }
        val flow = NativeUserCenterFlow(
            id = id,
            session = session,
            controller = NativeUserCenterController(
                repository = repository,
                dependencies = dependencies,
            ),
        )
        // A duplicate id is rejected. The new session is failed, and error() throws
        // IllegalStateException while the existing flow stays registered.
        if (flows.putIfAbsent(id, flow) != null) {
            session.failOpen("native user center flow already exists")
            error("Native user center flow already exists: $id")
        }
        return flow
    }
}
