package gallatia.in.studymaterials;

/**
 * One study material entry: its name, content type and decoded content (a URL).
 */
public class StudyMaterial {
    private String name;
    private String content_type;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
