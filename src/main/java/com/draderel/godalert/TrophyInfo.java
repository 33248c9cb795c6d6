package com.draderel.godalert;

import java.io.Serializable;

/**
 * Data holder for one trophy. It is Serializable, so every field must stay serializable; the
 * no-argument constructor starts strings at "" and numbers at 0.
 */
public final class TrophyInfo implements Serializable {

  /**
   * A new field must also be set in both constructors and added to toString(), or copies and logs
   * will miss it.
   */
  private String name;
  private boolean bold;
  private boolean activate;
  private boolean arena;
  private String description;
  private String type;
  private int position;
  private int godPower;
  private int count;
  private int notificationId;
  private boolean notified;
  private boolean check;
  private String extraDescription;

  public TrophyInfo() {
    name = "";
    bold = false;
    activate = false;
    arena = false;
    notified = false;
    check = false;
    description = "";
    position = 0;
    type = "";
    godPower = 0;
    count = 0;
    notificationId = 0;
    extraDescription = "";
  }

  // copy constructor
  public TrophyInfo(final TrophyInfo init) {
    this.name = init.name;
    this.bold = init.bold;
    this.activate = init.activate;
    this.arena = init.arena;
    this.notified = init.notified;
    this.check = init.check;
    this.description = init.description;
    this.position = init.position;
    this.godPower = init.godPower;
    this.type = init.type;
    this.count = init.count;
    this.notificationId = init.notificationId;
    this.extraDescription = init.extraDescription;
  }

  public final String getName() {
    return (name);
  }

  /**
   * @param position
   *          the position to set
   */
  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name) {
    // Setters store values as given with no check, so a null passed in comes back from the getter
    // despite the "" defaults.
    this.name = name;
  }

  /**
   * @param bold
   *          the bold to set
   */
  public void setBold(boolean bold) {
    this.bold = bold;
  }

  /**
   * @param godPower
   *          the godPower to set
   */
  public void setGodPower(int godPower) {
    this.godPower = godPower;
  }

  /**
   * @param description
   *          the description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @param activate
   *          the activate to set
   */
  public void setActivate(boolean activate) {
    this.activate = activate;
  }

  public boolean getBold() {
    return (bold);
  }

  /**
   * @param count
   *          the count to set
   */
  public void setCount(int count) {
    this.count = count;
  }

  /**
   * @param type
   *          the type to set
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * @param arena
   *          the arena to set
   */
  public void setArena(boolean arena) {
    this.arena = arena;
  }

  public boolean getActivate() {
    return (activate);
  }

  /**
   * @param notificationId
   *          the notification ID to set
   */
  public void setNotificationId(int notificationId) {
    this.notificationId = notificationId;
  }

  public void setExtraDescription(String extra) {
    this.extraDescription = extra;
  }

  /**
   * @param notified
   *          the notified to set
   */
  public void setNotified(boolean notified) {
    this.notified = notified;
  }

  public boolean getArena() {
    return (arena);
  }

  public boolean getNotified() {
    return (notified);
  }

  /**
   * @param check
   *          the check to set
   */
  public void setCheck(boolean check) {
    this.check = check;
  }

  public boolean getCheck() {
    return (check);
  }

  public String getDescription() {
    return (description);
  }

  public String getType() {
    return (type);
  }

  /**
   * @return the position
   */
  public int getPosition() {
    return (position);
  }

  /**
   * @return the godPower
   */
  public int getGodPower() {
    return godPower;
  }

  public int getCount() {
    return (count);
  }

  public int getNotificationId() {
    return (notificationId);
  }

  public String getExtraDescription() {
    return (extraDescription);
  }

  @Override
  public String toString() {
    return "TrophyClass [Name=" + name + ", Bold=" + bold + ", Activate=" + activate + ", Arena=" + arena + ", Description=" + description + ", Type=" + type
        + ", Position=" + position + ", GodPower=" + godPower + ", Count=" + count + ", NotificationID=" + notificationId + ", Notified=" + notified
        + ", Check=" + check + ", ExtraDescription=" + extraDescription + "]";
  }
}
