/*
 * Static helpers that pick, shuffle, copy and trim collections. Every random picker goes through
 * getRandomElements, which copies the input into a LinkedList, drops one excluded element,
 * shuffles the copy and takes its head. The other helpers also build new LinkedLists, while
 * removeRandomElement and add change the collection they are given.
 */
package com.jalsalia.mUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class CollectionUtils
{
    /**
     * Returns null when nothing is left to pick, so a null result cannot be told apart from a
     * picked null element.
     */
    public static <T> T getRandomElement(Collection<T> collection, T excludeElement)
    {
        List<T> elements = getRandomElements(collection, 1, excludeElement);
        return elements.size() > 0 ? elements.get(0) : null;
    }

    public static <T> T getRandomElement(Collection<T> collection)
    {
        return getRandomElement(collection, null);
    }

    /**
     * Removes through Collection.remove(Object), so with duplicates the first equal element goes,
     * which may not be the one that was picked.
     */
    public static <T> T removeRandomElement(Collection<T> collection)
    {
        T element;
        if (collection.isEmpty())
        {
            element = null;
        }
        else
        {
            element = getRandomElement(collection);
            collection.remove(element);
        }
        return element;
    }

    /**
     * List.remove(Object) drops only the first occurrence of excludeElement, and a null exclude
     * means nothing is excluded. For example, [a, b, c] with count 5 and exclude b gives the
     * shuffled copy [a, c], cut to size min(5, 2) = 2.
     */
    public static <T> List<T> getRandomElements(Collection<T> collection, int count, T excludeElement)
    {
        List<T> elements;
        if (collection.isEmpty() || count <= 0)
        {
            elements = new LinkedList<T>();
        }
        else
        {
            List<T> shuffledCollection = new LinkedList<T>(collection);
            if (excludeElement != null)
            {
                shuffledCollection.remove(excludeElement);
            }
            Collections.shuffle(shuffledCollection);
            // subList returns a view backed by the shuffled copy, which no caller can reach, so
            // the input collection never changes.
            elements = shuffledCollection.subList(0, Math.min(count, shuffledCollection.size()));
        }
        return elements;
    }

    public static <T> List<T> getRandomElements(Collection<T> collection, int count)
    {
        return getRandomElements(collection, count, null);
    }

    public static <T> List<T> shuffle(Collection<T> collectionToShuffle)
    {
        List<T> shuffledCollection = new LinkedList<T>(collectionToShuffle);
        Collections.shuffle(shuffledCollection);
        return shuffledCollection;
    }

    /**
     * Example: [a, b] becomes [a, b, a, b], with the same element references.
     */
    public static <T> List<T> duplicateAllItemsInList(List<T> collection)
    {
        List<T> newList = new LinkedList<T>(collection);
        newList.addAll(collection);
        return newList;
    }

    /**
     * removeCount must not be more than the list size, because removing at index size - 1 on an
     * empty list throws.
     */
    public static <T> List<T> removeLastObjectsOfCollection(List<T> collection, int removeCount)
    {
        List<T> newList = new LinkedList<T>(collection);
        for (int i = 0; i < removeCount; i++)
        {
            newList.remove(newList.size() - 1);
        }
        return newList;
    }

    /**
     * Indexes are read in the iteration order of the indexes collection, and a repeated index adds
     * its element again.
     */
    public static <T> Collection<T> getAll(List<T> collection, Collection<Integer> indexes)
    {
        Collection<T> newCollection = new LinkedList<T>();
        for (int index : indexes)
        {
            newCollection.add(collection.get(index));
        }
        return newCollection;
    }

    public static <T, C extends Collection<T>> C add(C collection, T value)
    {
        collection.add(value);
        return collection;
    }

    /**
     * Removes elements at random positions until at most maxElements are left, and the survivors
     * keep their original order.
     */
    public static <T> List<T> trimm(Collection<T> collection, int maxElements)
    {
        LinkedList<T> list = new LinkedList<T>(collection);
        while (list.size() > maxElements)
        {
            list.remove((int) (Math.random() * list.size()));
        }
        return list;
    }
}
