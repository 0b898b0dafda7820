package garvoro.cmd.sql.dom;

/**
 * A column of a result: its name, java.sql.Types code and the class its values are read as.
 */
public class Column {

    private String name;
    private int type;
    private int size;
    private Class<?> clazz;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }
}
