/*
 * JPA entity that snapshots an OrderSession into a log row, together with an outcome state, a
 * rating and feedback. The copying constructor takes the parties' details, the location, the
 * description, the session id and the session's creation time. The log therefore keeps these
 * values even after the session row is deleted; tokens and platforms are not copied. Rows are
 * looked up by the copied session id, listed in full or bulk-deleted.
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
        // findOrderSessionLogByOrderSessionId matches the Long copied from OrderSession.id and has
        // no ORDER BY, so several logs for one session come back in no fixed order. deleteAll is a
        // bulk delete that needs an active transaction.
        @NamedQuery(name = "OrderSessionLog.findOrderSessionLogByOrderSessionId", query = "SELECT osl FROM OrderSessionLog osl WHERE osl.orderSessionId = :orderSessionId"),
        @NamedQuery(name = "OrderSessionLog.findAll", query = "SELECT osl FROM OrderSessionLog osl"),
        @NamedQuery(name = "OrderSessionLog.deleteAll", query = "DELETE FROM OrderSessionLog"),
})
public class OrderSessionLog implements Serializable {
    private static final long serialVersionUID = 5401197889371922172L;

    @Id
    @GeneratedValue
    protected Long id;
    // Enum stored by its ordinal by default; the copying constructor leaves it null.
    private OrderSessionState state;
    // Boxed Integer, so null tells "no rating" apart from zero; no range is enforced here.
    private Integer rating;
    private String feedback;
    @Temporal(TemporalType.TIMESTAMP)
    private Date logCreated = new Date();
    private String takerId;
    private String gooderId;
    private String gooderName;
    private Boolean gooderManSex;
    private String gooderPhone;
    // Primitive, so the no-arg constructor leaves 0.0 here rather than null.
    private double latitude;
    private double longitude;
    private String takerName;
    private String takerAddress;
    private String takerPhone;
    private Boolean takerManSex;
    private String description;
    // Null if the source session had not been persisted yet, because its generated id is assigned
    // on persist.
    protected Long orderSessionId;
    @Temporal(TemporalType.TIMESTAMP)
    private Date sessionCreated;

    // No-arg constructor required by JPA; every field except logCreated starts as null or 0.0.
    public OrderSessionLog(){

    }

    // Reads the fields once at construction, so later changes to the session do not reach the log.
    // A null orderSession throws NullPointerException at the first getter, and state, rating and
    // feedback stay null for the setters to fill.
    public OrderSessionLog(OrderSession orderSession){
        this.takerId = orderSession.getTakerId();
        this.gooderId = orderSession.getGooderId();
        this.gooderName = orderSession.getGooderName();
        this.gooderManSex = orderSession.getGooderManSex();
        this.gooderPhone = orderSession.getGooderPhone();
        this.latitude = orderSession.getLatitude();
        this.longitude = orderSession.getLongitude();
        this.takerName = orderSession.getTakerName();
        this.takerAddress = orderSession.getTakerAddress();
        this.takerPhone = orderSession.getTakerPhone();
        this.takerManSex = orderSession.getTakerManSex();
        this.description = orderSession.getDescription();
        this.orderSessionId = orderSession.getId();
        // Copies the Date reference, so the log and the session share one Date instance.
        this.sessionCreated = orderSession.getCreated();
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTakerId() {
        return takerId;
    }

    public void setTakerId(String takerId) {
        this.takerId = takerId;
    }

    public String getGooderId() {
        return gooderId;
    }

    public void setGooderId(String gooderId) {
        this.gooderId = gooderId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getLogCreated() {
        return logCreated;
    }

    public void setLogCreated(Date logCreated) {
        this.logCreated = logCreated;
    }

    public String getTakerAddress() {
        return takerAddress;
    }

    public void setTakerAddress(String takerAddress) {
        this.takerAddress = takerAddress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public OrderSessionState getState() {
        return state;
    }

    public void setState(OrderSessionState state) {
        this.state = state;
    }

    public Long getOrderSessionId() {
        return orderSessionId;
    }

    public void setOrderSessionId(Long orderSessionId) {
        this.orderSessionId = orderSessionId;
    }

    public Date getSessionCreated() {
        return sessionCreated;
    }

    public void setSessionCreated(Date sessionCreated) {
        this.sessionCreated = sessionCreated;
    }

    public String getTakerName() {
        return takerName;
    }

    public void setTakerName(String takerName) {
        this.takerName = takerName;
    }

    public String getTakerPhone() {
        return takerPhone;
    }

    public void setTakerPhone(String takerPhone) {
        this.takerPhone = takerPhone;
    }

    public String getGooderName() {
        return gooderName;
    }

    public void setGooderName(String gooderName) {
        this.gooderName = gooderName;
    }

    public String getGooderPhone() {
        return gooderPhone;
    }

    public void setGooderPhone(String gooderPhone) {
        this.gooderPhone = gooderPhone;
    }

    public Boolean getGooderManSex() {
        return gooderManSex;
    }

    public void setGooderManSex(Boolean gooderManSex) {
        this.gooderManSex = gooderManSex;
    }

    public Boolean getTakerManSex() {
        return takerManSex;
    }

    public void setTakerManSex(Boolean takerManSex) {
        this.takerManSex = takerManSex;
    }
}
