/*
 * A choice wraps a message that may be null, and the message's role and content may each be null.
 */
package model

data class Choice(val message: Message?)

data class Message(val role: String?, val content: String?)
