/*
 * JPA entity for one chat line in an order session, holding the sender's name, a taker flag, the
 * text and a creation time. Its two named queries read a session's messages in creation order,
 * either all of them or from a given time on. The session id is a String, matching what
 * LoadMessagesDTO and LoadMessagesWithCriteriaDTO carry.
 */
package com.briteren.gooder.model.persistence;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@NamedQueries({
        // Both queries sort by created only, so messages with equal timestamps come back in no
        // fixed order. The second query uses >=, so a message stamped exactly at :created is
        // included.
        @NamedQuery(name = "ChatMessage.findByOrderSessionId", query = "SELECT cm FROM ChatMessage cm WHERE cm.orderSessionId = :orderSessionId ORDER BY cm.created"),
        @NamedQuery(name = "ChatMessage.findByOrderSessionIdAndCreatedAfter", query = "SELECT cm FROM ChatMessage cm WHERE cm.orderSessionId = :orderSessionId AND cm.created >= :created ORDER BY cm.created"),
})
public class ChatMessage implements Serializable {

    private static final long serialVersionUID = -8877474588795541899L;

    @Id
    @GeneratedValue
    protected Long id;

    // Set when the object is constructed, not when it is persisted; JPA overwrites it with the
    // stored value when it loads a row.
    @Temporal(TemporalType.TIMESTAMP)
    private Date created = new Date();

    private String clientName;
    private boolean isTaker;
    private String orderSessionId;
    private String message;

    // No-arg constructor required by JPA; it leaves every text field null and isTaker false.
    public ChatMessage(){

    }

    public ChatMessage(String clientName, boolean isTaker, String orderSessionId, String message) {
        this.clientName = clientName;
        this.isTaker = isTaker;
        this.orderSessionId = orderSessionId;
        this.message = message;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public boolean isTaker() {
        return isTaker;
    }

    public void setTaker(boolean taker) {
        isTaker = taker;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getOrderSessionId() {
        return orderSessionId;
    }

    public void setOrderSessionId(String orderSessionId) {
        this.orderSessionId = orderSessionId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
