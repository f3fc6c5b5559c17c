/*
 * JPA entity recording a gooder's location together with a token and platform. A native query
 * finds every observer near a point using PostgreSQL earthdistance functions. JPQL queries look
 * rows up by gooder id, refresh the token and platform, count rows, or delete by token or gooder
 * id.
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
        // Matches by earth_box containment only, with no exact distance check, ordering or limit.
        // For example, with radius 1000, an observer 900 m east and 900 m north of the centre is
        // about 1273 m away but is still returned.
        @NamedNativeQuery(name = "TakerObserver.findAll_InRadius", query = "SELECT tobs.* FROM TakerObserver as tobs WHERE earth_box( ll_to_earth(:current_lat, :current_lng), :radius_meters) @> ll_to_earth(tobs.latitude, tobs.longitude)", resultClass = TakerObserver.class),
})
@NamedQueries({
        // deleteByTokenOrGooderId removes every row matching either parameter, so one call can
        // delete rows of other gooders that share the token. The update changes every row with
        // that gooderId. Both are bulk statements that need an active transaction and bypass
        // loaded entities.
        @NamedQuery(name = "TakerObserver.findTakerObserverByGooderId", query = "SELECT to FROM TakerObserver to WHERE to.gooderId = :gooderId"),
        @NamedQuery(name = "TakerObserver.deleteByTokenOrGooderId", query = "DELETE FROM TakerObserver to WHERE to.token = :token OR to.gooderId = :gooderId"),
        @NamedQuery(name = "TakerObserver.updateTokenAndPlatformByGooderId", query = "UPDATE TakerObserver to SET to.token = :token, to.platform = :platform WHERE to.gooderId = :gooderId"),
        @NamedQuery(name = "TakerObserver.count", query = "SELECT count(to) FROM TakerObserver to"),
        @NamedQuery(name = "TakerObserver.findAll", query = "SELECT to FROM TakerObserver to"),
        @NamedQuery(name = "TakerObserver.deleteAll", query = "DELETE FROM TakerObserver"),
})
public class TakerObserver implements Serializable {
    private static final long serialVersionUID = 3197894012444286538L;

    @Id
    @GeneratedValue
    private Long id;
    private double latitude; // широта
    private double longitude; // долгота
    @Temporal(TemporalType.TIMESTAMP)
    private Date created = new Date();
    // Enum stored by its ordinal by default.
    private TakerObserverPlatform platform;
    private String gooderId;
    private String token;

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

    public TakerObserverPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(TakerObserverPlatform platform) {
        this.platform = platform;
    }

    public String getGooderId() {
        return gooderId;
    }

    public void setGooderId(String gooderId) {
        this.gooderId = gooderId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
