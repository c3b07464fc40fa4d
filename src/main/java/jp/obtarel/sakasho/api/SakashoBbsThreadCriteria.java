/*
 * Fluent holder of the operator code, owner id and group that getThreads reads as its filter. Each
 * setter returns this so calls can be chained.
 */
package jp.obtarel.sakasho.api;

public class SakashoBbsThreadCriteria {
  public int op;
  public int threadOwnerId;
  public String threadGroup;

  public int getOp() {
    return op;
  }

  public SakashoBbsThreadCriteria setOp(int op) {
    this.op = op;
    return this;
  }

  public int getThreadOwnerId() {
    return threadOwnerId;
  }

  public SakashoBbsThreadCriteria setThreadOwnerId(int threadOwnerId) {
    this.threadOwnerId = threadOwnerId;
    return this;
  }

  public String getThreadGroup() {
    return threadGroup;
  }

  public SakashoBbsThreadCriteria setThreadGroup(String threadGroup) {
    this.threadGroup = threadGroup;
    return this;
  }

  /**
   * Values for op, passed unchanged to BbsApi.getThreads.
   */
  public static class CriteriaOp {
    public static final int AND = 0;
    public static final int OR = 1;
  }
}
