package app.channel.datasource

import app.channel.GroupChannel

// 데이터 소스 이벤트를 받아볼 리스너
interface ChannelListener {
    /**
     * Called once for each group channel whose message chunk was reset.
     */
    fun onChannel(channel: GroupChannel)
}
