/*
 * Plain record of an id, a timestamp string and an info string. The two-argument constructor
 * leaves recordId null, which toString then prints as "null".
 */
package android.support.v4;

public class DcBean {
    public Long recordId;
    public String timestamp;
    public String info;

    public DcBean() {
    }

    public DcBean(Long recordId, String timestamp, String info) {
        this.recordId = recordId;
        this.timestamp = timestamp;
        this.info = info;
    }

    public DcBean(String timestamp, String info) {
        this.info = info;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "DCBean{id=" + this.recordId + ", timestamp='" + this.timestamp + "', info='" + this.info + "'}";
    }
}
