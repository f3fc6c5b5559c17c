/*
 * JPA entity for an order at a location, created by a taker and later possibly claimed by a
 * gooder. It keeps both parties' names, phones, tokens and platforms, and a null gooderId means no
 * gooder is set. The named queries find unclaimed orders, either all of them or those near a point
 * using PostgreSQL earthdistance functions. They also find orders by either party's id, and count
 * or bulk-delete all rows. OrderSessionLog copies most of these fields into a log record.
 */
package com.briteren.gooder.model.persistence;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@NamedNativeQueries({
        // Finds orders with no gooder near :current_lat/:current_lng. The inner query keeps rows
        // whose point lies inside the earth_box cube around the centre and computes their
        // great-circle distance. The outer query drops rows beyond :radius_meters, because the
        // box's corners reach farther than the radius. For example, with radius_meters 1000, an
        // order 900 m east and 900 m north sits inside the box but is about 1273 m away, so it is
        // removed. LIMIT :limited then caps the rows taken from the inner result, which is sorted
        // by ascending distance.
        @NamedNativeQuery(name = "OrderSession.findAllByGooderIdIsNull_InRadius", query = "SELECT found.* FROM (SELECT os.*, earth_distance(ll_to_earth( :current_lat, :current_lng ), ll_to_earth(os.latitude, os.longitude)) AS distance  FROM OrderSession AS os WHERE os.gooderId IS NULL AND earth_box( ll_to_earth(:current_lat, :current_lng), :radius_meters) @> ll_to_earth(os.latitude, os.longitude) ORDER BY distance ASC) AS found WHERE found.distance <= :radius_meters LIMIT :limited", resultClass = OrderSession.class),
})
@NamedQueries({
        // findOrderSessionByClientId binds one id to both sides, so it returns orders where the
        // client is either taker or gooder. deleteAll is a bulk delete that needs an active
        // transaction and leaves already loaded OrderSession objects in memory.
        @NamedQuery(name = "OrderSession.findOrderSessionsByGooderId", query = "SELECT os FROM OrderSession os WHERE os.gooderId = :gooderId"),
        @NamedQuery(name = "OrderSession.findOrderSessionByClientId", query = "SELECT os FROM OrderSession os WHERE os.takerId = :clientId OR os.gooderId = :clientId"),
        @NamedQuery(name = "OrderSession.count", query = "SELECT count(os) FROM OrderSession os"),
        @NamedQuery(name = "OrderSession.findAll", query = "SELECT os FROM OrderSession os"),
        @NamedQuery(name = "OrderSession.findAllByGooderIdIsNull", query = "SELECT os FROM OrderSession os WHERE os.gooderId IS NULL"),
        @NamedQuery(name = "OrderSession.deleteAll", query = "DELETE FROM OrderSession"),
})
public class OrderSession implements Serializable {
    private static final long serialVersionUID = 5401197889371922172L;

    // Null until the provider assigns it on persist; OrderSessionLog copies this value as its
    // orderSessionId.
    @Id
    @GeneratedValue
    private Long id;
    private String takerName;
    private String takerId;
    // Null means no gooder is assigned, and both findAllByGooderIdIsNull queries rely on this.
    private String gooderId;
    // Primitive doubles default to 0.0, so an unset location reads as 0,0 in the radius query.
    private double latitude;
    private double longitude;
    private String takerAddress;
    private String description;

    private String takerToken;
    // This enum has no @Enumerated, so JPA stores its ordinal by default; the same holds for
    // gooderPlatform.
    private TakerObserverPlatform takerPlatform;

    private String takerPhone;
    private String gooderName;
    private String gooderPhone;

    // Boxed Boolean, so a null value stays distinct from false.
    private Boolean takerManSex;
    private Boolean gooderManSex;

    private String gooderToken;
    private TakerObserverPlatform gooderPlatform;

    // Stamped at construction; OrderSessionLog copies it as sessionCreated.
    @Temporal(TemporalType.TIMESTAMP)
    private Date created = new Date();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTakerName() {
        return takerName;
    }

    public void setTakerName(String takerName) {
        this.takerName = takerName;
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

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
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

    public String getTakerToken() {
        return takerToken;
    }

    public void setTakerToken(String takerToken) {
        this.takerToken = takerToken;
    }

    public TakerObserverPlatform getTakerPlatform() {
        return takerPlatform;
    }

    public void setTakerPlatform(TakerObserverPlatform takerPlatform) {
        this.takerPlatform = takerPlatform;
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

    public TakerObserverPlatform getGooderPlatform() {
        return gooderPlatform;
    }

    public void setGooderPlatform(TakerObserverPlatform gooderPlatform) {
        this.gooderPlatform = gooderPlatform;
    }

    public String getGooderToken() {
        return gooderToken;
    }

    public void setGooderToken(String gooderToken) {
        this.gooderToken = gooderToken;
    }

    public Boolean getTakerManSex() {
        return takerManSex;
    }

    public void setTakerManSex(Boolean takerManSex) {
        this.takerManSex = takerManSex;
    }

    public Boolean getGooderManSex() {
        return gooderManSex;
    }

    public void setGooderManSex(Boolean gooderManSex) {
        this.gooderManSex = gooderManSex;
    }
}
