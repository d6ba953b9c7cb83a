package app.poll.db

import app.chat.core.AppSession
import app.channel.datasource.DatabaseManager
import app.channel.datasource.PollDataSource2
import app.channel.datasource.PollDataSource
import app.request.RequestQueue

/**
 * Every PollDataSource call is forwarded to the delegate; requestQueue is held but no member here
 * reads it.
 */
internal class DelegatingPollStore private constructor(
    private val context: AppSession,
    private val requestQueue: RequestQueue,
    private val db: DatabaseManager,
    private val delegate: PollDataSource = PollDataSource2(context, db),
) : PollDataSource by delegate {
    companion object {
        /**
         * The only way to build an instance, since the constructor is private; the delegate always
         * defaults to a PollDataSource2 over the same session and database.
         */
        fun create(
            context: AppSession,
            requestQueue: RequestQueue,
            db: DatabaseManager,
        ): DelegatingPollStore {
            return DelegatingPollStore(
                context,
                requestQueue,
                db
            )
        }
    }
}
