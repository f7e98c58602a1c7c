/*
 * JSON helpers: new nodes, parsing, and conversion of Thrift structs to JSON trees.
 */
package com.vmware.loginsight.commons.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TEnum;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;

/**
 * Shares one Jackson ObjectMapper to create object nodes, parse text into an object node, and turn
 * Thrift structs into JSON trees. thriftToJson hands the struct to the recursive toJson, which
 * picks a conversion by runtime type and descends into nested structs, lists, sets and maps. Any
 * runtime failure along the way surfaces as JsonParsingException.
 */
public final class JsonUtils {
    private static final ObjectMapper mapper = new ObjectMapper();

    private JsonUtils() {
    }

    public static ObjectNode newObject() {
        return mapper.createObjectNode();
    }

    /**
     * Parses text holding a JSON object.
     *
     * @throws JsonParsingException if the text is not JSON or not an object
     */
    public static ObjectNode parseToObject(String json) throws JsonParsingException {
        JsonNode node;
        try {
            node = mapper.readTree(json);
        } catch (IOException e) {
            throw new JsonParsingException("Invalid JSON: " + e.getMessage(), e);
        }
        // A null result or valid JSON that is not an object, such as [1] or 5, is rejected here so
        // the cast below cannot fail.
        if (node == null || !node.isObject()) {
            throw new JsonParsingException("JSON text is not an object");
        }
        return (ObjectNode) node;
    }

    /**
     * A Thrift struct as a JSON object of its set fields, by field name. Enums become their
     * names, binary values base64 text, maps objects keyed by the keys' string forms.
     */
    public static JsonNode thriftToJson(TBase<?, ?> struct) throws JsonParsingException {
        try {
            return toJson(struct);
        } catch (RuntimeException e) {
            // Runtime errors from the metadata lookup or from Jackson's value conversion become
            // the checked exception, naming the struct's class.
            throw new JsonParsingException("Cannot convert " + struct.getClass().getSimpleName() + " to JSON", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonNode toJson(Object value) {
        if (value instanceof TBase) {
            TBase struct = (TBase) value;
            ObjectNode node = mapper.createObjectNode();
            // Uses the metadata map registered for the struct's class. Only fields that isSet
            // reports are written, so unset fields are left out rather than written as null.
            Map<? extends TFieldIdEnum, FieldMetaData> fields = FieldMetaData.getStructMetaDataMap(struct.getClass());
            for (Map.Entry<? extends TFieldIdEnum, FieldMetaData> field : fields.entrySet()) {
                if (struct.isSet(field.getKey())) {
                    node.set(field.getValue().fieldName, toJson(struct.getFieldValue(field.getKey())));
                }
            }
            return node;
        } else if (value instanceof TEnum) {
            // Thrift enums are Java enums, so the constant's name is written, not its number.
            return mapper.getNodeFactory().textNode(((Enum<?>) value).name());
        } else if (value instanceof ByteBuffer) {
            // duplicate() reads through its own position, so the struct's buffer is left
            // unchanged; only the bytes between position and limit are encoded.
            ByteBuffer buffer = ((ByteBuffer) value).duplicate();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return mapper.getNodeFactory().textNode(Base64.getEncoder().encodeToString(bytes));
        } else if (value instanceof byte[]) {
            return mapper.getNodeFactory().textNode(Base64.getEncoder().encodeToString((byte[]) value));
        } else if (value instanceof Collection) {
            ArrayNode array = mapper.createArrayNode();
            for (Object item : (Collection<?>) value) {
                array.add(toJson(item));
            }
            return array;
        } else if (value instanceof Map) {
            ObjectNode node = mapper.createObjectNode();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become their String.valueOf form, so key 7 gives property "7". Keys whose
                // strings coincide overwrite earlier ones.
                node.set(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return node;
        }
        // Anything else, such as strings, numbers and booleans, goes through Jackson's default
        // conversion.
        return mapper.valueToTree(value);
    }
}
