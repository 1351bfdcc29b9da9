/*
 * Builds a tree of model objects that saves to and loads from XML, one element per node. Each
 * node's element tag is its class's simple name, and its non-private, non-static, non-transient
 * fields become attributes through reflection. Primitive and String fields are written as text,
 * and any other field type is written as Gson JSON. Loading checks the tag, fills the fields, then
 * asks createChild to build a child for each nested element, recursing down the tree. serialize,
 * deserialize and deepCopy all run through the same save and resolve pair.
 */
package cn.fenvinor.singlecolor.model;

import android.util.Log;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Node<Child extends Node> implements Serializable {
    /**
     * Serves both as the element name written by save and as the name resolve requires, so
     * renaming a subclass makes files saved under the old name unreadable.
     */
    protected final transient String TAG = this.getClass().getSimpleName();

    /**
     * Being transient keeps the list out of the attribute set that addClassFields collects;
     * children are stored only as nested elements.
     */
    protected transient List<Child> children = new ArrayList<>();

    /**
     * Collects the class's own eligible fields first, then recurses up through every superclass
     * until getSuperclass returns null. Protected, package and public fields qualify, but private
     * fields are skipped.
     */
    private void addClassFields(Class clazz, List<Field> list) {
        for (Field field : clazz.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.PRIVATE | Modifier.TRANSIENT | Modifier.STATIC)) == 0) {
                list.add(field);
            }
        }
        Class superClass = clazz.getSuperclass();
        if (superClass != null) {
            addClassFields(superClass, list);
        }
    }

    /**
     * Needs a no-argument constructor. Returns null on any failure, such as a missing file or bad
     * XML. If the root tag does not match, it returns a node that keeps its default values.
     */
    public static <T extends Node> T deserialize(Class<T> clazz, String xmlpath) {
        try (FileInputStream in = new FileInputStream(xmlpath)) {
            Element root = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(in)
                    .getDocumentElement();
            T node = clazz.newInstance();
            node.resolve(root);
            return node;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addChild(Child child) {
        children.add(child);
    }

    public int childCount() {
        return children.size();
    }

    /**
     * Copies by saving into a new in-memory DOM and resolving a fresh instance from it. Only data
     * that survives that round trip is copied, and null is returned on any failure.
     */
    public Node deepCopy() {
        try {
            Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element save = save(dom);
            Node node = this.getClass().newInstance();
            node.resolve(save);
            return node;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An out-of-range index gives null instead of an exception.
     */
    public Child getChild(int index) {
        if (index < 0 || index >= children.size()) {
            return null;
        }
        return children.get(index);
    }

    public int indexOf(Child child) {
        return children.indexOf(child);
    }

    /**
     * A field with no matching attribute keeps its current value. A field whose value cannot be
     * parsed is logged and skipped, while the remaining fields are still read. For example, an int
     * field with the attribute "abc" fails in Integer.valueOf, which logs a warning and leaves the
     * field unchanged.
     */
    protected void onResolve(Element elm) {
        try {
            ArrayList<Field> fields = new ArrayList<>();
            addClassFields(this.getClass(), fields);

            Gson gson = new Gson();
            for (Field field : fields) {
                final String name = field.getName();
                final Class type = field.getType();
                if (!elm.hasAttribute(name)) {
                    continue;
                }
                final String value = elm.getAttribute(name);

                try {
                    if (type == byte.class) {
                        field.setByte(this, Byte.valueOf(value));
                    } else if (type == short.class) {
                        field.setShort(this, Short.valueOf(value));
                    } else if (type == int.class) {
                        field.setInt(this, Integer.valueOf(value));
                    } else if (type == long.class) {
                        field.setLong(this, Long.valueOf(value));
                    } else if (type == float.class) {
                        field.setFloat(this, Float.valueOf(value));
                    } else if (type == double.class) {
                        field.setDouble(this, Double.valueOf(value));
                    } else if (type == boolean.class) {
                        field.setBoolean(this, Boolean.valueOf(value));
                    } else if (type == String.class) {
                        field.set(this, value);
                    } else {
                        // All other types, boxed numbers included, go through Gson. So "5" for an
                        // Integer field is read as the JSON number 5.
                        field.set(this, gson.fromJson(value, type));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "onResolve: " + "error parse [" + name + "] - " + value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onSave(Element elm) {
        try {
            ArrayList<Field> fields = new ArrayList<>();
            addClassFields(this.getClass(), fields);

            Gson gson = new Gson();
            for (Field field : fields) {
                final String name = field.getName();
                final Class type = field.getType();
                // A value left null means no attribute is written. That happens for a null String
                // or a null object field, and on loading the field then keeps its default.
                String value = null;

                if (type == byte.class) {
                    value = String.valueOf(field.getByte(this));
                } else if (type == short.class) {
                    value = String.valueOf(field.getShort(this));
                } else if (type == int.class) {
                    value = String.valueOf(field.getInt(this));
                } else if (type == long.class) {
                    value = String.valueOf(field.getLong(this));
                } else if (type == float.class) {
                    value = String.valueOf(field.getFloat(this));
                } else if (type == double.class) {
                    value = String.valueOf(field.getDouble(this));
                } else if (type == boolean.class) {
                    value = String.valueOf(field.getBoolean(this));
                } else if (type == String.class) {
                    value = (String) field.get(this);
                } else {
                    Object fieldValue = field.get(this);
                    if (fieldValue != null) {
                        value = gson.toJson(fieldValue, type);
                    }
                }

                if (value != null) {
                    elm.setAttribute(name, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void removeAllChild() {
        children.clear();
    }

    public void removeChild(Child child) {
        children.remove(child);
    }

    /**
     * Reads attributes first, then each element child in document order; text and comment nodes
     * are ignored. Parsed children are appended to the existing list, because the list is not
     * cleared here.
     */
    protected void resolve(Element root) {
        final String tag = root.getTagName();
        if (!tag.equals(TAG)) {
            Log.d(TAG, "resolve::tag not match: " + tag + ", need: " + TAG);
            return;
        }

        onResolve(root);

        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); ++i) {
            org.w3c.dom.Node node = nodes.item(i);
            if (node instanceof Element) {
                Element elm = (Element) node;
                // A null result drops that element and its whole subtree, which is what the base
                // class does for every child.
                final Child child = createChild(elm.getTagName());
                if (child != null) {
                    child.resolve(elm);
                    addChild(child);
                } else {
                    Log.d(TAG, "resolve::child not created: " + elm.getTagName());
                }
            }
        }
    }

    /**
     * Nests each child's element recursively, in list order, so loading rebuilds the same order.
     */
    protected Element save(Document dom) {
        Element elm = dom.createElement(TAG);
        onSave(elm);
        for (Child child : children) {
            elm.appendChild(child.save(dom));
        }
        return elm;
    }

    /**
     * Writes the whole tree as UTF-8 XML, replacing the file. Any failure is printed and reported
     * as false.
     */
    public boolean serialize(String xmlpath) {
        try {
            Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            dom.appendChild(save(dom));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            try (FileOutputStream out = new FileOutputStream(xmlpath)) {
                transformer.transform(new DOMSource(dom), new StreamResult(out));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void swapChild(int a, int b) {
        // Indices outside the list throw an exception here, unlike getChild.
        Collections.swap(children, a, b);
    }

    /**
     * create sub-node by elm tag
     *
     * @param tag element tag
     * @return created sub-node, please return null if tag doesn't match.
     */
    protected Child createChild(String tag) {
        // The base returns null, so a plain Node never keeps children it reads from XML.
        return null;
    }

    /**
     * The base accepts any value.
     */
    public boolean isChildType(Object extra) {
        return true;
    }
}
