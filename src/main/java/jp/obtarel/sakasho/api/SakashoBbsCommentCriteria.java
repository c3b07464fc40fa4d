/*
 * Fluent holder of the writer id that getThreadComments forwards to BbsApi.getComments.
 */
package jp.obtarel.sakasho.api;

public class SakashoBbsCommentCriteria {
  public int writerId;

  public int getWriterId() {
    return writerId;
  }

  public SakashoBbsCommentCriteria setWriterId(int writerId) {
    this.writerId = writerId;
    return this;
  }
}
