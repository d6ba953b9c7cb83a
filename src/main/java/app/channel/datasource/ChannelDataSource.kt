/*
 * Combines the channel cache, the message cache and offline channel-list sync behind one object
 * that implements all three interfaces. Each call is forwarded to the matching source: channel
 * calls to channelRepository, message calls to messageSource and sync calls to offlineSource. It
 * also owns a MessageSyncManager for per-channel sync and keeps it in step with the caches. A
 * listener registered at construction disposes a channel's sync whenever the repository fires
 * onChannel, and deleteChannels cancels sync before removing data. Instances come only from
 * create, which builds the concrete sources over one DatabaseManager.
 */
package app.channel.datasource

import android.content.Context
import app.broadcast.dispatch.ChannelSyncManager
import app.channel.BaseChannel
import app.channel.GroupChannel
import app.channel.filter.ChannelListOrder
import app.channel.filter.ChannelListQuery
import app.chat.core.AppSession
import app.chat.send.MessageSyncManager
import app.emoji.BaseMessage
import app.emoji.MessageEvent
import app.emoji.MessageRequest
import app.emoji.UserMessage
import app.log.Logger
import app.params.MessageListParams2
import app.poll.Poll
import app.request.RequestQueue
import app.storage.DatabaseHooks

/**
 * The first implemented interface has the same simple name as this class, so it is written with
 * its full package name.
 */
internal class ChannelDataSource private constructor(context: AppSession, requestQueue: RequestQueue, db: DatabaseManager, messages : MessageDao, channels : ChannelRepository, sync: app.broadcast.dispatch.ChannelDataSource)
    : app.broadcast.dispatch.ChannelDataSource,ChannelRepository,MessageDao{


    private val messageSource: MessageDao
    private val channelRepository: ChannelRepository
    private val context: AppSession
    private val requestQueue: RequestQueue
    private val database: DatabaseManager
    private val offlineSource: app.broadcast.dispatch.ChannelDataSource
    /**
     * Created here rather than injected, so each instance owns its own manager; syncManager
     * exposes it through a getter only.
     */
    private val channelSyncManager: MessageSyncManager
    private val channelListener: ChannelListener

    val syncManager: MessageSyncManager
        get() = channelSyncManager

    init {
        this.context = context
        this.requestQueue = requestQueue
        this.database = db
        this.messageSource = messages
        this.channelRepository = channels
        this.offlineSource = sync

        channelSyncManager = MessageSyncManager(context)
        // Kept in a field so the same object stays registered with the repository; onChannel
        // disposes the sync for that channel's URL.
        channelListener = object : ChannelListener {
            override fun onChannel(channel: GroupChannel) {
                syncManager.disposeChannels(listOf(channel.url))
            }
        }
        channelRepository.add(channelListener)
    }

    override fun deleteChannels(channelUrls: List<String>, isDeleteCascade: Boolean): Int {
        // Sync is disposed before the cached channels and their messages are removed; the returned
        // count comes only from the repository deletion, not from deleteMessages.
        cancelChannelsSync(channelUrls)
        removeChannelsFromCache(channelUrls)
        return channelRepository.deleteChannels(channelUrls, isDeleteCascade)
    }



    /**
     * Removes channels from the repository and deletes their messages, discarding the
     * deleted-message count; sync is left running, unlike deleteChannels.
     */
    fun removeChannelsFromCache(channelUrls: List<String>) {
        channelRepository.removeGroupChannels(channelUrls)
        messageSource.deleteMessages(channelUrls)
    }

    fun cancelChannelSync(channelUrl: String) {
        channelSyncManager.disposeChannels(listOf(channelUrl))
    }

    fun cancelChannelsSync(channelUrls: Collection<String>) {
        channelSyncManager.disposeChannels(channelUrls)
    }

    /**
     * Clears both the channel and the message source; unlike clearCache, it does not touch
     * offlineSource.
     */
    override fun clearAll() {
        channelRepository.clearAll()
        messageSource.clearAll()
    }

    /**
     * Clears the channel table and, when that succeeds, the message table.
     */
    override fun clearDatabase(): Boolean {
        return channelRepository.clearDatabase() && messageSource.clearDb()
    }

    /**
     * Clears only the message table, while clearDatabase clears channels too.
     */
    override fun clearDb(): Boolean {
        return messageSource.clearDb()
    }

    /**
     * Listener registry calls go to channelRepository.
     */
    override fun putWithKey(key: String, item: ChannelListener, isInternal: Boolean) {
        channelRepository.putWithKey(key, item, isInternal)
    }

    /**
     * With runFirst the channel goes to the manager's runFirst; otherwise it is appended through
     * addChannels as a one-item list.
     */
    fun updateChannelSync(channel: GroupChannel, runFirst: Boolean) {
        if (runFirst) {
            channelSyncManager.runFirst(channel)
        } else {
            channelSyncManager.addChannels(listOf(channel))
        }
    }

    override fun removeByKey(key: String): ChannelListener? {
        return channelRepository.removeByKey(key)
    }

    override fun removeByIdentity(item: ChannelListener): ChannelListener? {
        return channelRepository.removeByIdentity(item)
    }

    fun removeChannelSync(channel: GroupChannel) {
        channelSyncManager.disposeChannels(listOf(channel.url))
    }

    override fun hasChannelData(channels: List<GroupChannel>): Boolean { return channelRepository.hasChannelData(channels)
    }

    override fun isChannelCached(channelUrl: String): Boolean {
        return channelRepository.isChannelCached(channelUrl)
    }

    override fun getChannelsByUrls(channelUrls: List<String>): List<GroupChannel> {
        return channelRepository.getChannelsByUrls(channelUrls)
    }

    override fun getChannelByUrl(channelUrl: String): BaseChannel? {
        return channelRepository.getChannelByUrl(channelUrl)
    }

    override fun getChannelByOrder(order: ChannelListOrder): GroupChannel? {
        return channelRepository.getChannelByOrder(order)
    }

    override fun getChannel(channel: BaseChannel): BaseChannel? {
        return channelRepository.getChannel(channel)
    }

    /**
     * clearCache2 goes to the channel repository, while clearCache below goes to offlineSource.
     */
    override fun clearCache2() {
        channelRepository.clearCache2()
    }

    override fun deleteMessages(channelUrls: List<String>): Int {
        return messageSource.deleteMessages(channelUrls)
    }

    override fun clearCache() {
        offlineSource.clearCache()
    }

    /**
     * Passes shouldCache and the optional token list through unchanged and returns the message
     * source's results.
     */
    override fun upsertMessages(messages: List<BaseMessage>,shouldCache: Boolean, cancellationTokens: List<UpsertResult>?): List<UpsertResult>{
        return messageSource.upsertMessages(messages, shouldCache, cancellationTokens)
    }


    override fun filterChannels(channels: List<BaseChannel>, shouldKeep: Boolean): List<BaseChannel> {
        return channelRepository.filterChannels(channels, shouldKeep)
    }

    override fun insertMessages(autoResendMessages: List<BaseMessage>) {
        messageSource.insertMessages(autoResendMessages)
    }

    /**
     * Answered by offlineSource, not by the channel repository.
     */
    override fun getSyncedChannelUrls(order: ChannelListOrder): Set<String>{
        return offlineSource.getSyncedChannelUrls(order)
    }

    override fun updateMessage(message: BaseMessage, updateLastMessage: Boolean) {
        messageSource.updateMessage(message, updateLastMessage)
    }

    override fun updateReaction(event: MessageEvent): BaseMessage? {
        return messageSource.updateReaction(event)
    }

    override fun getMessagesByChannel(channel: BaseChannel): List<BaseMessage> {
        return messageSource.getMessagesByChannel(channel)
    }

    override fun getMessageById(id: Long): BaseMessage? {
        return messageSource.getMessageById(id)
    }

    override fun countMessages(channel: GroupChannel): Int {
        return messageSource.countMessages(channel)
    }

    override fun getMessagesBefore(channel: BaseChannel): List<BaseMessage> {
        return messageSource.getMessagesBefore(channel)
    }

    override fun updateThreadInfo(event: MessageRequest): BaseMessage? {
        return messageSource.updateThreadInfo(event)
    }

    /**
     * Handled by offlineSource alone.
     */
    override fun prepareQuery(query: ChannelListQuery) {
        offlineSource.prepareQuery(query)
    }

    override fun countByIds(messageIds: List<Long>): Int {
        return messageSource.countByIds(messageIds)
    }

    override fun getMessageByKey(channelUrl: String, requestId: String): BaseMessage? {
        return messageSource.getMessageByKey(channelUrl, requestId)
    }

    override fun loadMessages2(key: String, handler: UpsertListener) {
        messageSource.loadMessages2(key, handler)
    }

    override fun getMessageIds(channel: BaseChannel, failedMessages: List<BaseMessage>): List<String> {
        return messageSource.getMessageIds(channel, failedMessages)
    }

    override fun getAllMessages(): List<BaseMessage> {
        return messageSource.getAllMessages()
    }

    override fun purge(){
        messageSource.purge()
    }

    override fun getMessagesSince(lastMessageTs: Long, channel: BaseChannel, params: MessageListParams2): List<BaseMessage> {
        return messageSource.getMessagesSince(lastMessageTs, channel, params)

    }

    override fun updateMessagePoll(poll: Poll): List<UserMessage> {
        return messageSource.updateMessagePoll(poll)
    }

    override fun upsertChannel(channel: BaseChannel, requiresReload: Boolean): BaseChannel? {
        return channelRepository.upsertChannel(channel,requiresReload);

    }

    override fun updateChannelReadAt(channelUrl: String, date: Long): Int {
        return messageSource.updateChannelReadAt(channelUrl,date);

    }

    /**
     * Stops both offlineSource and the per-channel manager, whereas stop() below stops only
     * offlineSource.
     */
    fun stopSyncManagers() {
        Logger.dev("stopSyncManagers() called")
        offlineSource.stop()
        channelSyncManager.stop()
    }

    override fun stop(){
        offlineSource.stop()
    }

    /**
     * Reflects offlineSource only; the per-channel manager's state is not included.
     */
    override val isSyncCompleted: Boolean
        get() = offlineSource.isSyncCompleted

    override fun getAllChannels(): List<GroupChannel> {
        return channelRepository.getAllChannels()
    }


    override fun removeGroupChannels(groupChannelUrls: List<String>) {
        channelRepository.removeGroupChannels(groupChannelUrls)
    }

    /**
     * Forwards to the message cache only.
     */
    override fun removeUpsertListener(key: String) {
        messageSource.removeUpsertListener(key)
    }

    override fun add(item: ChannelListener) {
        channelRepository.add(item)
    }

    /**
     * batchSize defaults to 100 and is passed unchanged to addChannels.
     */
    fun syncChannels(channels: Collection<GroupChannel>, batchSize: Int = 100) {
        channelSyncManager.addChannels(channels, batchSize)
    }

    /**
     * Opens the DatabaseManager that create also handed to the message and channel sources, using
     * the given Android context and hooks.
     */
    fun connect(context: Context, handler: DatabaseHooks) {
        database.open(context, handler)
    }

    /**
     * The offline cache is cleared before the per-channel manager resyncs.
     */
    fun startSyncManagers() {
        Logger.dev("startSyncManagers() called")
        offlineSource.clearCache()
        channelSyncManager.resync()
    }
    /**
     * Wraps the URL in a one-item list, so it follows the same sync-cancel, cache-removal and
     * delete order as deleteChannels; cascading is off unless requested.
     */
    fun deleteChannel(channelUrl: String, isDeleteCascade: Boolean = false): Int {
        return deleteChannels(listOf(channelUrl), isDeleteCascade)
    }



    companion object {
        /**
         * Builds the concrete sources; the channel sync manager is given the same channel cache
         * that becomes channelRepository, so both work on one cache instance.
         */
        fun create(context: AppSession, requestQueue: RequestQueue, database: DatabaseManager): ChannelDataSource {
            val messages = MessageDataSource(context, database)
            val cache = ChannelDataSource2(context, database)
            val offline = ChannelSyncManager(context, cache)
            return ChannelDataSource(context, requestQueue, database, messages, cache, offline)
        }
    }
}
