/*
 * Holds a mutable set of selected topics and announces each add or remove through a shared
 * subject, emitting the changed topic (or the first of a list) so subscribers know to react. The
 * selection counts as complete once the set is non-empty.
 */
package com.ixrario.app.base.models;

import com.ixrario.app.common.daos.Topic;

import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class BaseTopicFilter {
  public Set<Topic> topics;
  /**
   * Transient, so it can be null after the object is rebuilt from serialized form; the observable
   * getter recreates it in that case.
   */
  protected transient PublishSubject<Object> topicChanged;

  protected BaseTopicFilter(Set<Topic> topics, PublishSubject<Object> topicSourceSubject) {
    this.topics = topics;
    this.topicChanged = topicSourceSubject;
  }

  public void addTopic(Topic topic) {
    topics.add(topic);
    this.topicChanged.onNext(topic);
  }

  /**
   * The list must hold at least one topic, because its first element is what gets emitted.
   */
  public void addTopic(List<Topic> inTopics) {
    topics.addAll(inTopics);
    this.topicChanged.onNext(inTopics.get(0));
  }

  public void removeTopic(Topic topic) {
    topics.remove(topic);
    this.topicChanged.onNext(topic);
  }

  public void removeTopic(List<Topic> inTopics) {
    topics.removeAll(inTopics);
    this.topicChanged.onNext(inTopics.get(0));
  }

  public Observable<Object> getTopicChangedObservable() {
    if (this.topicChanged == null) this.topicChanged = PublishSubject.create();

    // Subscribers that fall behind lose emissions instead of buffering them.
    return this.topicChanged.asObservable().onBackpressureDrop();

  }

  public boolean topicSelectionCompleted() {
    return !topics.isEmpty();
  }
}
