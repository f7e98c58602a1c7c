/*
 * Stands in for the daemon's event storage and query engine: keeps the ingested events in memory
 * and answers queries on them (constraints, time range, order, paging, aggregation over time bins
 * and per field value). DaemonStandIn delegates its event calls here.
 */
package stubs;

import com.vmware.loginsight.analytics.AggregationFunction;
import com.vmware.loginsight.analytics.Bin;
import com.vmware.loginsight.analytics.Constraint;
import com.vmware.loginsight.analytics.Event;
import com.vmware.loginsight.analytics.EventQuery;
import com.vmware.loginsight.analytics.Group;
import com.vmware.loginsight.analytics.SearchResults;
import com.vmware.loginsight.analytics.SortOrder;
import com.vmware.loginsight.commons.TimeRange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class EventStore {
    private final List<Event> events = new ArrayList<>();

    public synchronized int ingestEvents(List<Event> batch) {
        for (Event event : batch) {
            events.add(new Event(event));
        }
        return batch.size();
    }

    public synchronized SearchResults queryEvents(EventQuery query) {
        List<Event> matching = events.stream().filter(e -> matches(e, query)).collect(Collectors.toList());
        Comparator<Event> byTime = Comparator.comparingLong(Event::getTimestamp);
        // Ties keep ingestion order; DESC (the default) gives the newest first.
        List<Event> ordered = new ArrayList<>(matching);
        ordered.sort(query.getOrder() == SortOrder.ASC ? byTime : byTime.reversed());
        int from = Math.min(Math.max(query.getOffset(), 0), ordered.size());
        int to = Math.min(from + Math.max(query.getLimit(), 0), ordered.size());
        SearchResults results = new SearchResults()
                .setEvents(new ArrayList<>(ordered.subList(from, to)))
                .setTotalCount(matching.size());
        if (query.isSetAggregationFunction()) {
            long width = query.getBinWidth();
            Map<Long, List<Event>> bins = matching.stream().collect(Collectors.groupingBy(
                    e -> width > 0 ? Math.floorDiv(e.getTimestamp(), width) * width : Long.MIN_VALUE,
                    TreeMap::new, Collectors.toList()));
            List<Bin> answer = new ArrayList<>();
            bins.forEach((start, inBin) -> answer.add(new Bin()
                    .setMinTimestamp(width > 0 ? start : inBin.stream().mapToLong(Event::getTimestamp).min().getAsLong())
                    .setMaxTimestamp(width > 0 ? start + width : inBin.stream().mapToLong(Event::getTimestamp).max().getAsLong() + 1)
                    .setValue(aggregate(inBin, query))
                    .setCount(inBin.size()).setBytes(bytes(inBin))));
            results.setBins(answer);
        }
        if (query.isSetGroupBy()) {
            Map<String, List<Event>> groups = matching.stream().filter(e -> valueOf(e, query.getGroupBy()) != null)
                    .collect(Collectors.groupingBy(e -> valueOf(e, query.getGroupBy()), TreeMap::new, Collectors.toList()));
            List<Group> answer = new ArrayList<>();
            groups.forEach((key, inGroup) -> answer.add(new Group().setKey(key)
                    .setValue(query.isSetAggregationFunction() ? aggregate(inGroup, query) : inGroup.size())
                    .setCount(inGroup.size()).setBytes(bytes(inGroup))));
            results.setGroups(answer);
        }
        return results;
    }

    /** Earliest and latest timestamps stored; an empty range when nothing is stored. */
    public synchronized TimeRange getEventsTimeRange() {
        TimeRange range = new TimeRange();
        events.stream().mapToLong(Event::getTimestamp).min().ifPresent(range::setStartTime);
        events.stream().mapToLong(Event::getTimestamp).max().ifPresent(range::setEndTime);
        return range;
    }

    public synchronized Set<String> getEventFieldNames() {
        Set<String> names = new HashSet<>();
        events.stream().filter(Event::isSetFields).forEach(e -> names.addAll(e.getFields().keySet()));
        return names;
    }

    private static boolean matches(Event event, EventQuery query) {
        if (query.isSetStartTime() && event.getTimestamp() < query.getStartTime()
                || query.isSetEndTime() && event.getTimestamp() >= query.getEndTime()) {
            return false;
        }
        if (query.isSetConstraints() && !query.getConstraints().stream().allMatch(c -> matches(event, c))) {
            return false;
        }
        return !query.isSetAnyOf() || query.getAnyOf().isEmpty()
                || query.getAnyOf().stream().anyMatch(all -> all.stream().allMatch(c -> matches(event, c)));
    }

    private static boolean matches(Event event, Constraint constraint) {
        String actual = valueOf(event, constraint.getField());
        String expected = constraint.getValue() == null ? "" : constraint.getValue();
        switch (constraint.getOperator()) {
            case EXISTS:
                return actual != null;
            case NOT_CONTAINS:
                return actual == null || !actual.toLowerCase(Locale.ROOT).contains(expected.toLowerCase(Locale.ROOT));
            case NE:
                return actual == null || compare(actual, expected) != 0;
            default:
                break;
        }
        if (actual == null) {
            return false;
        }
        switch (constraint.getOperator()) {
            case CONTAINS:
                return actual.toLowerCase(Locale.ROOT).contains(expected.toLowerCase(Locale.ROOT));
            case HAS:
                return Pattern.compile("(?<![\\p{Alnum}_])" + Pattern.quote(expected) + "(?![\\p{Alnum}_])",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(actual).find();
            case EQ:
                return compare(actual, expected) == 0;
            case LT:
                return compare(actual, expected) < 0;
            case LE:
                return compare(actual, expected) <= 0;
            case GT:
                return compare(actual, expected) > 0;
            case GE:
                return compare(actual, expected) >= 0;
            default:
                throw new IllegalArgumentException("Unknown operator " + constraint.getOperator());
        }
    }

    /** Numerically when both are numbers, else as text. */
    private static int compare(String actual, String expected) {
        Double a = number(actual);
        Double b = number(expected);
        return a != null && b != null ? Double.compare(a, b) : actual.compareTo(expected);
    }

    private static Double number(String value) {
        try {
            return value == null ? null : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The event's own field, or its named field; null when it has none. */
    private static String valueOf(Event event, String field) {
        switch (field) {
            case "text":
                return event.getText();
            case "timestamp":
                return String.valueOf(event.getTimestamp());
            case "source":
                return event.getSource();
            case "hostname":
                return event.getHostname();
            case "agent_id":
                return event.getAgentId();
            default:
                return event.isSetFields() ? event.getFields().get(field) : null;
        }
    }

    private static long bytes(List<Event> events) {
        return events.stream().filter(Event::isSetText).mapToLong(e -> e.getText().getBytes(StandardCharsets.UTF_8).length).sum();
    }

    private static double aggregate(List<Event> events, EventQuery query) {
        AggregationFunction function = query.getAggregationFunction();
        if (function == AggregationFunction.COUNT) {
            return events.size();
        }
        Function<Event, String> field = e -> query.getAggregationField() == null ? null : valueOf(e, query.getAggregationField());
        if (function == AggregationFunction.UCOUNT) {
            return events.stream().map(field).filter(v -> v != null).distinct().count();
        }
        List<Double> numbers = events.stream().map(field).map(EventStore::number).filter(v -> v != null)
                .collect(Collectors.toList());
        switch (function) {
            case SUM:
                return numbers.stream().mapToDouble(Double::doubleValue).sum();
            case AVG:
                return numbers.stream().mapToDouble(Double::doubleValue).average().orElse(0);
            case MIN:
                return numbers.stream().mapToDouble(Double::doubleValue).min().orElse(0);
            case MAX:
                return numbers.stream().mapToDouble(Double::doubleValue).max().orElse(0);
            default:
                throw new IllegalArgumentException("Unknown aggregation function " + function);
        }
    }
}
